/*
 * Base fragment whose onCreate prepares shared helpers for subclasses: the icon typeface from
 * assets, a Session for local data, a loading dialog and the application event bus, on which it
 * registers itself. onDestroy unregisters from the bus and resets ButterKnife bindings, so
 * subclasses that override either lifecycle method must call super. GetDeviceList reads every
 * stored DeviceInfo through the application database manager.
 */
package com.rentalin.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.rentalin.app.app.AndroidBus;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.app.Session;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.wight.LoadingDialog;

import java.util.List;

public class BaseFragment extends Fragment{
    public Typeface iconfont;
    public Session mSession; //本地数据
    public LoadingDialog loadingDialog;
    public AndroidBus mBus;
    private FragmentActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        mSession = new Session(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        mBus = ApplicationData.getInstance().mBus;
        // Pairs with the unregister in onDestroy; events reach this instance only between the two
        // calls.
        mBus.register(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    /**
     * Empty hook that subclasses may override to receive a position.
     */
    public void setPositon(int position){}


    /**
     * Returns null both when the query throws (the exception is only printed) and when it yields
     * null; otherwise it logs the list and returns it.
     */
    protected List<DeviceInfo> GetDeviceList(){
        List<DeviceInfo> deviceList = null;
        try {
            deviceList = ApplicationData.dbManager.findAll(DeviceInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceList==null)
        {
            return null;
        }else {
            Log.d("deviceList",deviceList.toString());
            return deviceList;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
        ButterKnife.reset(this);
    }
}
