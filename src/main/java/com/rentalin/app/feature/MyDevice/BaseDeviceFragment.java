/*
 * Shows the user's devices in a pager with a circle indicator: one DeviceFragment per device, then
 * an AddFragment as the last page. onCreateView inflates and binds the layout, sets up the header
 * and builds the pager at the static position. A MediasToDeviceEvent rebuilds the pager at the
 * posted device index. A RefreshDeviceDataEvent reloads the devices into the existing adapter and
 * selects the last device page. Several fields are static and so shared by every instance, among
 * them the right header view and the page list.
 */
package com.rentalin.app.feature.MyDevice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.feature.AddDevice.AddDetailsActivity;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.feature.MyFragmentPagerAdapter;
import com.rentalin.app.fragment.BaseFragment;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.event.MediasToDeviceEvent;
import com.rentalin.app.network.event.RefreshDeviceDataEvent;
import com.rentalin.app.wight.CustomViewPager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import zhy.com.highlight.HighLight;

public class BaseDeviceFragment extends BaseFragment
{
    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.common_title)
    TextView commonTitle;
    @InjectView(R.id.viewpager)
    CustomViewPager viewpager;
    @InjectView(R.id.indicator)
    CircleIndicator indicator;
    @InjectView(R.id.head_bg)
    RelativeLayout headBg;

    /**
     * Found with findViewById rather than injected, so ButterKnife.reset leaves it set.
     */
    public static TextView commonRight;
    public static ArrayList<Fragment> fragmentList;

    private static HighLight mHightLight;
    private static View contentView;
    /**
     * Index of the page last selected in the pager.
     */
    private int currenPosition;

    private MyFragmentPagerAdapter mAdapter;
    private List<DeviceInfo> deviceList;

    private boolean injected = false;

    /**
     * Set by setPositon; onCreateView opens the pager at this page.
     */
    public static int position;

    private int deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static FragmentActivity instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any exception during setup is printed, and the view built so far is still returned.
        try {
            injected = true;
            contentView = inflater.inflate(R.layout.activity_devicelayout, container, false);
            ButterKnife.inject(this, contentView);

            // The right header view is not among the injected fields, so it is fetched from the
            // inflated view here; setView below uses it, so this must come first.
            commonRight = (TextView) contentView.findViewById(R.id.common_right);
            commonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AddDetailsActivity.class);
                    startActivity(intent);
                }
            });
            setView();
            initViewPager(position);
            instance = getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentView;
    }
    private void initViewPager(int position) {
        try {
            fragmentList = new ArrayList<>();
            deviceList = new ArrayList<>();
            deviceList = GetDeviceList();

            // For two devices this gives [device 0, device 1, add], so page i shows device i.
            fragmentList = InitFragmentList(deviceList);
            mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
            viewpager.setAdapter(mAdapter);
            // Each refresh runs this again on the same pager; the listener of the last run goes.
            viewpager.clearOnPageChangeListeners();
            indicator.setViewPager(viewpager);
            viewpager.setCurrentItem(position);
            // Both specs are UNSPECIFIED with size 0, so the header is measured at its natural
            // size. The measured height is stored in Util.HEADHEIGTH.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            headBg.measure(widthSpec, heightSpec);
            Util.HEADHEIGTH = headBg.getMeasuredHeight();
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
                @Override
                public void onPageSelected(int position) {
                    currenPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void setView() {
        commonTitle.setText(this.getResources().getString(R.string.myDevices));
        commonLeft.setTypeface(iconfont);
        commonRight.setTypeface(iconfont);
    }

    @Override
    public void setPositon(int p) {
        position = p;
    }

    @Subscribe
    public void RefreshData(MediasToDeviceEvent event) {
        Log.d("====MyFragment=====", "======RefreshData=====");
        // event.info is the device index from the media screen's camera button, and here it is
        // used directly as the page index.
        initViewPager(event.info);
    }


    /**
     * Init Fragment List
     *
     * @return
     */
    private ArrayList<Fragment> InitFragmentList(List<DeviceInfo> deviceList) throws Exception {
        // Builds a DeviceFragment per device, titled by getTitle, then the AddFragment; a null or
        // empty list gives only the AddFragment page. It is declared to throw, so its callers wrap
        // it in try.
        ArrayList<Fragment> fList = new ArrayList<>();
        if (deviceList != null && !deviceList.isEmpty()) {
            for (int i = 0; i < deviceList.size(); i++) {
                String title = getTitle(i);
                DeviceFragment fragment = DeviceFragment.newInstance(title, i);
                fList.add(fragment);
            }

            AddFragment add = new AddFragment();
            // Index deviceList.size() is the end of the list, so this appends.
            fList.add(deviceList.size(), add);
        } else {
            AddFragment add = new AddFragment();
            fList.add( add);
        }
        return fList;
    }

    //增加Title方法
    public String getTitle(int i) {
        // An index equal to the device count names the add page; InitFragmentList only passes
        // indices below the count, so there it always returns a device name. deviceList must be
        // set first.
        if (i == deviceList.size()) {
            return this.getResources().getString(R.string.addDevice);
        } else {
            return deviceList.get(i).getName();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls only the injected fields; the static commonRight and contentView keep their views.
        ButterKnife.reset(this);
    }

    @OnClick({R.id.common_Left })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_Left:
                MainActivity.mainInstance.showMenu();
                break;
        }
    }

    @Subscribe
    public void refreshDevice(RefreshDeviceDataEvent info) {
        try {
            deviceList = GetDeviceList();
            fragmentList = InitFragmentList(deviceList);
            // Reuses the adapter from initViewPager instead of making a new one, so this needs the
            // view to have been built; exceptions are printed.
            mAdapter.UpdateList(fragmentList);
            indicator.setViewPager(viewpager);
            // The AddFragment is last, so size - 2 is the last device page: three devices give
            // four pages and select page 2.
            viewpager.setCurrentItem(fragmentList.size() - 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
