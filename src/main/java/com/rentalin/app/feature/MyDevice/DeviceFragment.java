/*
 * Shows one camera device (its name, model picture, WiFi state and a grid of the photos and videos
 * saved for it on the phone) and drives a firmware upgrade over a socket. Each onResume runs
 * setView and then setDevice, which picks the device at index fragmengId, scans its picture folder
 * through getPhotos and binds the result to MyMediasAdapter. Otto subscribers refresh the page,
 * update the WiFi state, or cancel an upgrade when the network drops. The upgrade is a chain: the
 * settings click starts a SocThread reporting to mhandler, three dialog listeners lead to the
 * sUPGRADE command, and mhandler's replies show, feed and close the progress dialog.
 */
package com.rentalin.app.feature.MyDevice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.rentalin.app.R;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.Utils.VideoComparatorByDate;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.app.Constants;
import com.rentalin.app.app.SocThread;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.feature.PicActivity;
import com.rentalin.app.feature.PlayActivity;
import com.rentalin.app.fragment.BaseFragment;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.bean.DownloadInfo;
import com.rentalin.app.network.bean.MediasInfo;
import com.rentalin.app.network.event.NetStatusEvent;
import com.rentalin.app.network.event.RefreshDeviceEvent;
import com.rentalin.app.network.event.RefreshDeviceWiFiStatusEvent;
import com.rentalin.app.wight.CustomDialog;
import com.rentalin.app.wight.LoadingUpdateDialog;
import com.rentalin.app.wight.MyDialoglx;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zhy.com.highlight.HighLight;

public class DeviceFragment extends BaseFragment {
    private static final String TAG = "DeviceFragment";
    /**
     * These views are filled by the generated injector in onCreateView and set to null in
     * onDestroyView, so they are only usable between the two.
     */
    @InjectView(R.id.IconWiFi)
    TextView IconWiFi;
    @InjectView(R.id.WiFiStTv)
    TextView WiFiStTv;
    @InjectView(R.id.IconSetting)
    TextView IconSetting;
    @InjectView(R.id.camera_photo_iv)
    ImageView cameraPhotoIv;
    @InjectView(R.id.camera_photo_hint)
    ImageView cameraPhotoHint;
    @InjectView(R.id.icon_tv2)
    TextView iconTv2;
    @InjectView(R.id.score_tv)
    TextView scoreTv;
    @InjectView(R.id.next_tv2)
    TextView nextTv2;
    @InjectView(R.id.Rl_Medias)
    RelativeLayout RlMedias;
    @InjectView(R.id.deviceName)
    TextView deviceNameTV;
    @InjectView(R.id.center)
    View center;
    @InjectView(R.id.video_rl)
    RelativeLayout videoRl;
    @InjectView(R.id.gridList)
    GridView gridList;

    private String deviceName;
    /**
     * Index of this page's device in the device list; RefreshData matches events carrying this
     * value, while the media click posts it plus one.
     */
    private int fragmengId;
    private Dialog dialogNotice;
    private CustomDialog dialogSetting;
    private int PicId;

    /**
     * A new thread is made on every settings-icon click; the dialog and handler paths that use it
     * are opened from that click.
     */
    private SocThread socketThread;
    private List<MediasInfo> mediasList;
    private DeviceInfo deviceInfo;
    /**
     * Firmware download record read from the session in onCreateView; it supplies the file length,
     * version, status and save path used by the upgrade steps.
     */
    private DownloadInfo info;

    private LoadingUpdateDialog UpdateDialog;
    /**
     * Static, so one flag is shared by every DeviceFragment; mhandler sets it on reply 1 and
     * clears it on reply 2.
     */
    public static boolean isUpdate;
    private boolean isConnected;
    private Dialog dialogWarnning;

    @Subscribe
    public void netStatus(NetStatusEvent event) {
        if (isUpdate && UpdateDialog.isShowing()) {//升级过程中wifi无网络，取消升级
            UpdateDialog.dismiss();
            socketThread.close();
        }
    }

    /**
     * The values go in the arguments bundle so onCreate gets them back even after the system
     * re-creates the fragment; the keys must match those read there.
     */
    public static DeviceFragment newInstance(String deviceName, int fragmengId) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        bundle.putInt("fragmengId", fragmengId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without newInstance has no arguments, and reading from the null bundle
        // throws.
        Bundle bundle = getArguments();
        deviceName = bundle.getString("deviceName");
        fragmengId = bundle.getInt("fragmengId");
    }

    private boolean injected = false;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        contentView = inflater.inflate(R.layout.activity_device, container, false);
        ButterKnife.inject(this, contentView);
        info = mSession.getDownInfo(DownloadInfo.class);
        UpdateDialog = new LoadingUpdateDialog(getActivity());
        return contentView;
    }

    public void startSocket() {
        socketThread = new SocThread(mhandler, getActivity());
        socketThread.start();
    }

    private HighLight mHightLight;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the device list is re-read and the media folder rescanned each
        // time the page returns.
        setView();
    }

    private void setView() {
        IconWiFi.setTypeface(iconfont);
        WiFiStTv.setTypeface(iconfont);
        iconTv2.setTypeface(iconfont);
        nextTv2.setTypeface(iconfont);
        IconSetting.setTypeface(iconfont);
        setDevice();
    }

    public void setDevice() {
        try {
            // If there is no device at fragmengId, get throws and the catch below leaves the page
            // as it was.
            List<DeviceInfo> deviceList = GetDeviceList();
            deviceInfo = deviceList.get(fragmengId);
            deviceNameTV.setText(deviceInfo.getName());
            int type = deviceInfo.getType();
            // Types 1 to 3 pick a model picture; any other type keeps the image already shown.
            switch (type) {
                case 1:
                    cameraPhotoIv.setImageResource(R.mipmap.devicefit);
                    break;
                case 2:
                    cameraPhotoIv.setImageResource(R.mipmap.deviceflexible);
                    break;
                case 3:
                    cameraPhotoIv.setImageResource(R.mipmap.devicefocus);
                    break;
            }
            mediasList = new ArrayList<>();
            getPhotos(mediasList, getPath());

            if (mediasList != null) {
                mAdapter = new MyMediasAdapter(mediasList);
                gridList.setAdapter(mAdapter);
                gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), PicActivity.class);
                        // The grid shows files in scan order, but PicActivity gets the clicked
                        // item's index in a date-sorted copy: if sorting moves the item in grid
                        // slot 0 to index 2, postion is 2. The copy holds the same objects, so
                        // indexOf finds the clicked one.
                        List<MediasInfo> sorted = new ArrayList<MediasInfo>(mediasList);
                        Collections.sort(sorted, new VideoComparatorByDate());
                        intent.putExtra("postion", sorted.indexOf(parent.getItemAtPosition(position)));
                        intent.putExtra("DeviceInfo", deviceInfo);
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.IconSetting, R.id.Rl_Medias, R.id.video_rl})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IconSetting:
                // The socket is started before the settings dialog opens so that mhandler can
                // later dismiss it; the dialog also gets the current WiFi flag and dialogListener.
                startSocket();
                dialogSetting = CustomDialog.createEditDialog(getActivity(), deviceInfo, iconfont, mBus, fragmengId, isConnected, dialogListener);
                dialogSetting.show();
                break;
            case R.id.Rl_Medias:
                MainActivity.mainInstance.showMedias(fragmengId + 1);
                mBus.post(new RefreshDeviceEvent(fragmengId + 1));
                break;
            case R.id.video_rl:
                if (isConnected) {
                    // The saved language name, or an empty string if none was stored, goes to the
                    // player along with the device and the camera URL.
                    String language = getActivity().getSharedPreferences("language_sp", Context.MODE_PRIVATE).getString("default_l_name", "");
                    Intent intent = new Intent(getActivity(), PlayActivity.class);
                    intent.putExtra("DeviceInfo", deviceInfo);
                    intent.putExtra("url", Constants.CAMERA_URL);
                    intent.putExtra("language", language);
                    startActivity(intent);
                } else {
                    MyDialoglx.showWarningDialog(getActivity(), getResources().getString(R.string.warnning), getActivity().getResources().getString(R.string.notConnectWiFiCamera), null).show();
                }

                break;
        }
    }

    View.OnClickListener dialogListener = new View.OnClickListener() {
        // Shared by the settings dialog and the new-firmware prompt from mhandler; btn_yes there
        // opens the first upgrade warning, and IconBack closes the socket thread.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.IconWifi:
                    Intent intent = new Intent(getActivity(), DeviceWiFiActivity.class);
                    startActivity(intent);
                    break;
                case R.id.linRe:
                    Intent intent3 = new Intent(getActivity(), DeviceResolutionActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.btn_yes:
                    dialogNotice = MyDialoglx.showUpdateWarningDialog(getActivity(), dialogWarnListener);
                    dialogNotice.show();
                    break;
                case R.id.IconBack:
                    socketThread.close();
                    break;
            }
        }
    };

    @Subscribe
    public void RefreshData(RefreshDeviceEvent event) {
        if (event.info == fragmengId) {
            setDevice();
        }
    }

    @Subscribe
    public void RefreshWiFiStuats(RefreshDeviceWiFiStatusEvent event) {
        switch (event.info) {
            case 1:
                isConnected = true;
                IconWiFi.setTextColor(getResources().getColor(R.color.WiFiConnect));
                WiFiStTv.setText(getResources().getString(R.string.connected));
                WiFiStTv.setTextColor(getResources().getColor(R.color.WiFiConnect));
                break;
            case 2:
                isConnected = false;
                IconWiFi.setTextColor(getResources().getColor(R.color.text_3));
                WiFiStTv.setText(getResources().getString(R.string.disconnected));
                WiFiStTv.setTextColor(getResources().getColor(R.color.text_3));
                break;
        }

    }

    /**
     * Walks path depth-first: a .jpg file becomes a type 1 entry named IMG_ plus its base name,
     * and an .MP4 file becomes a type 2 entry named VID_ plus its base name. Suffix matching is
     * case-sensitive, so .JPG and .mp4 files are skipped. For example, .../sub/a.jpg adds (that
     * path, IMG_a, 1). Folders called temp or audio are skipped at any depth.
     */
    private void getPhotos(List<MediasInfo> photos, String path) {
        File fileAll = new File(path);
        if (fileAll.isFile()) {
            if (fileAll.getName().endsWith(".jpg")) {
                // The display name is built from the file's name, without its suffix.
                String filename = fileAll.getPath();
                String pFilename = "IMG_" + getFileName(filename);
                photos.add(new MediasInfo(path, pFilename, 1));
            } else if (fileAll.getName().endsWith(".MP4")) {
                String filename = fileAll.getPath();
                String pFilename = "VID_" + getFileName(filename);
                photos.add(new MediasInfo(path, pFilename, 2));
            }
        } else if (fileAll.isDirectory()) {
            // If listFiles returns null, the loop throws and setDevice's catch ends the scan.
            File[] files = fileAll.listFiles();
            for (File file : files) {
                if (!file.getName().equals("temp") && !file.getName().equals("audio")) {
                    getPhotos(photos, file.getAbsolutePath());
                }
            }
        }
    }

    public String getFileName(String pathandname) {
        // Takes the text between the last slash and the last dot, so /x/sub/a.jpg gives a. With no
        // slash or no dot it returns null, which the caller would turn into IMG_null.
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, end);
        } else {
            return null;
        }
    }

    private String getPath() {
        return ApplicationData.package_path + "/Picture/" + deviceInfo.getFilePath() + "/";
    }

    View.OnClickListener dialogWarnListener = new View.OnClickListener() {
        // Second step of the upgrade: confirming the first warning opens a two-button dialog with
        // the upgrade precautions, whose yes button goes to dialogWarnningListener.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_yes:
                    dialogWarnning = MyDialoglx.showTwoButtonDialog(getActivity(), "提示", "升级过程中请保持程序在前台进行，升级时设备需要保持电量在50%以上，大概需要两分钟", dialogWarnningListener);
                    dialogWarnning.show();
                    break;
            }
        }
    };

    View.OnClickListener dialogWarnningListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_yes:
                    // Only the file size is announced here; the firmware itself is sent later from
                    // mhandler's case 1.
                    socketThread.Send("sUPGRADE " + info.getFileLength());
                    break;
            }
        }
    };


    //更新socket通信接收
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Log.i(TAG, "mhandler接收到msg=" + msg.what);
                if (msg.obj != null) {
                    String obj = msg.obj.toString();
                    if (obj.trim().length() > 0) {
                        Log.i(TAG, "mhandler接收到obj=" + obj);
                        switch (msg.what) {
                            case 0:
                                // A reply of 12 with spaces around it is trimmed and parsed to 12,
                                // while a non-number throws and the outer catch only logs it. The
                                // prompt appears only if the number differs from the stored
                                // version and the stored status is 2.
                                int newVersion = Integer.parseInt(obj.trim());
                                if (newVersion != info.getVersion() && info.getStatus() == 2) {
                                    dialogNotice = MyDialoglx.showTwoButtonDialog(getActivity(), "提示", "有新的固件版本是否更新?", dialogListener);
                                    dialogNotice.show();
                                } else {
                                    Toast.makeText(getActivity(), "当前固件为最新版本", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2://固件更新
                                isUpdate = false;
                                UpdateDialog.dismiss();
                                break;
                            case 1://发送升级固件
                                // Progress is shown and the settings dialog closed on the main
                                // thread. A background thread then waits one second and streams
                                // the saved firmware file; an interrupted wait is only printed,
                                // and the send still runs.
                                UpdateDialog.show();
                                isUpdate = true;//升级中
                                dialogSetting.dismiss();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        socketThread.SendFirmware(info.getSavePath());
                                    }
                                }.start();
                                break;
                        }
                    } else {
                        Log.i(TAG, "没有数据返回不更新");
                    }
                }
            } catch (Exception ex) {
                Log.i(TAG, "加载过程出现异常");
                ex.printStackTrace();
            }
        }
    };


    public class MyMediasAdapter extends BaseAdapter {

        private List<MediasInfo> p_list;

        public MyMediasAdapter(List<MediasInfo> p_list) {
            this.p_list = p_list;
        }

        @Override
        public int getCount() {
            return p_list.size();
        }

        @Override
        public Object getItem(int i) {
            return p_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_medias, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            MediasInfo info = p_list.get(i);
            switch (info.type) {
                case 1:
                    viewHolder.imgMedias.setImageBitmap(Util.getBigImgFromCache(info.filepath));
                    viewHolder.medaisType.setImageResource(R.mipmap.medias_image);
                    break;
                case 2:
                    viewHolder.imgMedias.setImageBitmap(Util.getImgFromAviCache(info.filepath));
                    viewHolder.medaisType.setImageResource(R.mipmap.medias_video);
                    break;
            }
            return view;
        }


        class ViewHolder {
            @InjectView(R.id.imgMedias)
            ImageView imgMedias;
            @InjectView(R.id.medaisType)
            ImageView medaisType;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }

        }
    }


    private MyMediasAdapter mAdapter;


    @Override
    public void onDestroyView() {
        // reset nulls the bound views, and onCreateView binds them again if the view is rebuilt.
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
