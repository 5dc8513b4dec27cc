/*
 * Shows media lists in a pager with tab titles in a ViewPagerIndicator: an "all" page first, then
 * one page per device. initViewPager reloads the devices from GetDeviceList and rebuilds the
 * titles, child pages and adapter together, so each page p above 0 belongs to device p - 1. It
 * runs on every resume and on a RefreshDeviceEvent or RefreshDeviceDataEvent from the bus. With no
 * devices it hides the indicator, pager and camera button instead. The static position carries the
 * chosen page between rebuilds, and the camera button turns it into a device index for the device
 * screen.
 */
package com.rentalin.app.feature.Medias;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.feature.BuyDevice.BuyDeviceActivity;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.feature.MyFragmentPagerAdapter;
import com.rentalin.app.fragment.BaseFragment;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.event.MediasToDeviceEvent;
import com.rentalin.app.network.event.RefreshDeviceDataEvent;
import com.rentalin.app.network.event.RefreshDeviceEvent;
import com.rentalin.app.wight.ViewPagerIndicator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * My Medias Fragment
 */

public class MyMediasFragment extends BaseFragment
{

    /**
     * These three are replaced together by each initViewPager call, never changed in place.
     */
    private MyFragmentPagerAdapter mAdapter;
    private List<String> mDatas = null;
    private ArrayList<Fragment> fragmentList;

    private List<DeviceInfo> deviceList;
    private List<String> idList =null;
    /**
     * Set to the page index the indicator reports to onPageScrolled.
     */
    public int currentID;

    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.common_title)
    TextView commonTitle;
    @InjectView(R.id.common_right)
    TextView commonRight;
    @InjectView(R.id.head_bg)
    RelativeLayout headBg;
    @InjectView(R.id.id_indicator)
    ViewPagerIndicator idIndicator;
    @InjectView(R.id.viewpager)
    ViewPager viewpager;
    @InjectView(R.id.cameraImg)
    ImageView cameraImg;

    /**
     * Static, so it is shared by every instance and kept across view recreation. setPositon and
     * each page change set it; onResume rebuilds the pager at this page, and the camera button
     * reads it.
     */
    public static int  position;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * load  the view
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentview = inflater.inflate(R.layout.activity_mymedais, container, false);
        // Binding must come before initTypeFace, which writes to the bound header views.
        ButterKnife.inject(this, contentview);
        try
        {
            initTypeFace();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
       return contentview;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the devices and rebuilds the pager on every resume, reopening the page kept in
        // the static position.
        initViewPager(position);
    }

    @Subscribe
    public void RefreshData(RefreshDeviceEvent event)
    {
        Log.d("====MyFragment=====", "======RefreshData=====");
        // event.info is taken as the page index to open, where 0 is the "all" page.
        initViewPager(event.info);
    }

    /**
     * update list
     * @param info
     */
    @Subscribe
    public void refreshDevice(RefreshDeviceDataEvent info)
    {
        try
        {
            // A device data refresh always goes back to page 0, the "all" page; exceptions are
            // printed, not thrown.
            initViewPager(0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initTypeFace()
    {
        commonTitle.setText(this.getResources().getString(R.string.myMedias));
        // The left and right header texts use the inherited iconfont typeface; the right one shows
        // the IconShopping string in it.
        commonLeft.setTypeface(iconfont);
        commonRight.setText(this.getString(R.string.IconShopping));
        commonRight.setTypeface(iconfont);
    }

    @Override
    public void setPositon(int p)
    {
        position = p;
    }

    /**
     * Init ViewPager
     */
    private void  initViewPager(int position)
    {
        Log.d("====MyFragment=====" , "===========" + position);
        //Init Indicator Title
        mDatas = new ArrayList<>();
        deviceList = new ArrayList<>();
        deviceList = GetDeviceList();
        // A null or empty device list takes the else branch, which hides the pager, its titles and
        // the camera button.
        if( deviceList!= null && deviceList.size() > 0)
        {
            idIndicator.setVisibility(View.VISIBLE);
            viewpager.setVisibility(View.VISIBLE);
            cameraImg.setVisibility(View.VISIBLE);
            for (int i = 0; i < deviceList.size(); i++)
            {
                mDatas.add(deviceList.get(i).getName());
            }
            // The "all" title goes in front after the loop so titles follow the page order from
            // InitFragmentList: devices A and B give titles [all, A, B] for pages [all, device 0,
            // device 1].
            mDatas.add(0 , this.getResources().getString(R.string.all) );
            idIndicator.setTabItemTitles(mDatas);
            // init view pager
            fragmentList = new ArrayList<>();
            fragmentList = InitFragmentList(deviceList);
            mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
            viewpager.setAdapter(mAdapter);
            // Keeps up to two pages on each side of the current one alive instead of recreating
            // them.
            viewpager.setOffscreenPageLimit(2);
            // The pager and the indicator get the same index so the tab and the page start in
            // step.
            viewpager.setCurrentItem(position);
            idIndicator.setViewPager(viewpager, position);
            idIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener()
            {

                @Override
                public void onPageSelected(int position)
                {
                    // The page the user turns to is kept, so the camera button and the next
                    // resume go by it.
                    MyMediasFragment.position = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    // Page 0 is the "all" page, with no device behind it, where the camera
                    // button's position - 1 would be -1, so the button is hidden there.
                    if(position == 0)
                    {
                        cameraImg.setVisibility(View.GONE);
                    }else
                    {
                        cameraImg.setVisibility(View.VISIBLE);
                    }
                    currentID = position;
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });
        }else
        {
            idIndicator.setVisibility(View.GONE);
            viewpager.setVisibility(View.GONE);
            cameraImg.setVisibility(View.GONE);
        }
    }

    /**
     * Init Fragment List
     * @param deviceList
     * @return
     */
    private ArrayList<Fragment> InitFragmentList(List<DeviceInfo> deviceList)
    {
        // Adds one MediasListFragment per device, built with its device index and true, then puts
        // one built with 0 and false at index 0, which shifts device i to page i + 1; a null or
        // empty list gives just that first page.
        ArrayList<Fragment> fList = new ArrayList<>();
        if(deviceList != null && !deviceList.isEmpty())
        {
            for (int i = 0; i < deviceList.size(); i++)
            {
                MediasListFragment fragment = MediasListFragment.newInstance(i,true);
                fList.add(fragment);
            }
        }

        MediasListFragment all = MediasListFragment.newInstance(0,false);
        fList.add(0,all);
        return  fList;
    }


    /**
     * The listeners come from the generated injector, which sends clicks on all three views here.
     */
    @OnClick({ R.id.common_Left, R.id.common_right ,R.id.cameraImg})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.common_Left:
                MainActivity.mainInstance.showMenu();
                break;
            case R.id.common_right:
                Intent intent = new Intent(getActivity(), BuyDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.cameraImg:
                // Subtracting one turns the page into a device index, e.g. page 2 to device 1; the
                // same index is posted as a MediasToDeviceEvent, which BaseDeviceFragment uses as
                // the page to open.
                MainActivity.mainInstance.showDevice(position -1);
                mBus.post(new MediasToDeviceEvent(position -1));
                break;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the bound fields after the view is destroyed; a later onCreateView binds them
        // again.
        ButterKnife.reset(this);
    }
}
