package com.rentalin.app.feature.MyDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rentalin.app.R;
import com.rentalin.app.feature.AddDevice.AddDetailsActivity;
import com.rentalin.app.fragment.BaseFragment;

/**
 * The last page of the device pager: a picture, a short notice and an add button. The button
 * opens AddDetailsActivity without a "type" extra, so once a device is added the device list is
 * refreshed in place.
 */
public class AddFragment extends BaseFragment {

    private Button btAdd;

    public AddFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice, container, false);
        btAdd = (Button) view.findViewById(R.id.btAdd);
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddDetailsActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
