/*
 * Builds the about page each time its view is created. It finds the header and version views,
 * fills the title from string resources and the version from Util.getVersionName, and wires the
 * header's left button to open the side menu through MainActivity.mainInstance.
 */
package com.rentalin.app.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalin.app.R;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.fragment.BaseFragment;

/**
 * The about page of the side menu: the app's title and its installed version name.
 */
public class AboutFragment extends BaseFragment {

    private TextView commonLeft;
    private TextView commonTitle;
    private TextView versionTv;

    public AboutFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_about, container, false);
        commonLeft = (TextView) view.findViewById(R.id.common_Left);
        commonTitle = (TextView) view.findViewById(R.id.common_title);
        versionTv = (TextView) view.findViewById(R.id.versionTv);

        commonLeft.setTypeface(iconfont);
        commonTitle.setText(getResources().getString(R.string.about));
        // If the version name cannot be read, the exception is printed and the version view keeps
        // whatever text the layout gives it.
        try {
            versionTv.setText("V" + Util.getVersionName(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        commonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mainInstance.showMenu();
            }
        });
        return view;
    }
}
