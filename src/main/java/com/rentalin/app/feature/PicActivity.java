/*
 * Pages through the pictures and videos in a folder tree. onCreate reads the intent extras and
 * lets getPhotos collect matching files into fileList from the folder that getPath picks. It sorts
 * them with VideoComparatorByDate and hands them to ImagePagerAdapter on the PhotoViewPager.
 * Through setPrimaryItem, the adapter keeps the title and mCurrentPostion on the page in view, and
 * the delete and download buttons act on that index. Tapping a picture page opens
 * PhotoViewActivity, and a video page's play icon opens CustomVideoPlayActivity.
 */
package com.rentalin.app.feature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bm.library.PhotoView;
import com.rentalin.app.R;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.Utils.VideoComparatorByDate;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.fragment.BaseFragMentActivity;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.bean.MediasInfo;
import com.rentalin.app.wight.PhotoViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PicActivity extends BaseFragMentActivity {
    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.common_title)
    TextView commonTitle;
    @InjectView(R.id.common_right)
    TextView commonRight;
    @InjectView(R.id.downLoadTV)
    TextView downLoadTV;

    private PhotoViewPager mPager;
    /**
     * Start page from the "postion" extra, default 0. It indexes the sorted list.
     */
    private int position = 0;
    private DeviceInfo deviceInfo;
    public List<MediasInfo> fileList;
    private ImagePagerAdapter mAdapter;
    /**
     * From the "Type" extra, default true. getPath uses it to choose between the device's own
     * subfolder and the whole Picture folder.
     */
    private boolean type;
    /**
     * 当前的图片的索引
     */
    private int mCurrentPostion;
    private int selectedPosition;
    private int currentRotation;//当前图片的旋转角度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(this, R.layout.activity_pic);
        mPager = (PhotoViewPager) findViewById(R.id.pager);
        currentRotation = 0;
        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("postion", 0);
            deviceInfo = (DeviceInfo) intent.getSerializableExtra("DeviceInfo");
            type = intent.getBooleanExtra("Type", true);
            fileList = new ArrayList<MediasInfo>();
            // getPath reads type and deviceInfo, so both extras must be stored before this call.
            getPhotos(fileList, getPath());
            // Sorting happens before the adapter exists, so every page index refers to sorted
            // order, the start position included. ViewPager clamps a start position past the end
            // to the last page.
            Collections.sort(fileList, new VideoComparatorByDate());
            mAdapter = new ImagePagerAdapter();
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(position);
        }
        commonLeft.setText(getString(R.string.IconBack));
        commonRight.setText(getString(R.string.IconDelete));
        commonLeft.setTypeface(iconfont);
        commonRight.setTypeface(iconfont);
        downLoadTV.setTypeface(iconfont);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                currentRotation = 0;
                // Only selectedPosition tracks this index. Delete and download use mCurrentPostion,
                // which setPrimaryItem sets.
                selectedPosition = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }


    /**
     * 获取该文件夹下的文件图片
     *
     * @param fileList
     * @param path
     */
    private void getPhotos(List<MediasInfo> fileList, String path) {
        // Recurses through the folder tree. The suffix match is case-sensitive, so ".JPG" and
        // ".mp4" files are skipped. Folders named temp or audio are skipped at any depth, and a
        // folder that cannot be read (listFiles gives null) adds nothing.
        File f = new File(path);
        if (f.isFile()) {
            Log.d("====file===", f.getName());
            if (f.getName().endsWith(".jpg")) {
                // Type 1 marks a picture and type 2 a video, and each title gets a prefix: "a.jpg"
                // is listed as "IMG_a.jpg" and "b.MP4" as "VID_b.MP4".
                fileList.add(new MediasInfo(path, "IMG_" + f.getName(), 1));
            } else if (f.getName().endsWith(".MP4")) {
                fileList.add(new MediasInfo(path, "VID_" + f.getName(), 2));
            }
        } else if (f.isDirectory() && f.listFiles() != null) {
            for (File child : f.listFiles()) {
                if (child.getName().equals("temp")||child.getName().equals("audio") )
                    continue;
                getPhotos(fileList, child.getAbsolutePath());

            }
        }
    }


    /**
     * getCount reads fileList directly, so removing an entry and calling notifyDataSetChanged
     * changes the page count without any second list to update.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private View mCurrentView;//被显示的当前view


        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a key to its page.
            return arg0 == (arg1);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            // ViewPager calls this with the current page as it lays out its pages. In this class
            // it is the only place that sets the title and mCurrentPostion, which delete and
            // download read.
            mCurrentView = (View) object;
            final MediasInfo info = fileList.get(position);
            commonTitle.setText(info.title);
            mCurrentPostion = position;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView((View) arg2);
        }

        @Override
        public View instantiateItem(ViewGroup arg0, int position) {
            // The page is inflated without a parent, then added below with MATCH_PARENT width and
            // height.
            View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.item_photo_display, null);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.img);//大图
            final ImageView medisaTypeMP4 = (ImageView) imageLayout.findViewById(R.id.mediasTypeMP4);
            final MediasInfo info = fileList.get(position);
            // Pictures show the cached large image and hide the play icon. Videos show the bitmap
            // from Util.getImgFromAviCache plus a play icon that opens CustomVideoPlayActivity
            // with the entry's path and title.
            if (info.type == 1) {
                imageView.setImageBitmap(Util.getBigImgFromCache(fileList.get(position).filepath));
                medisaTypeMP4.setVisibility(View.GONE);
            } else if (info.type == 2) {
                imageView.setImageBitmap(Util.getImgFromAviCache(fileList.get(position).filepath));
                medisaTypeMP4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, CustomVideoPlayActivity.class);
                        intent.putExtra("path", info.filepath);
                        intent.putExtra("title", info.title);
                        startActivity(intent);
                    }
                });
                medisaTypeMP4.setVisibility(View.VISIBLE);
            }
            // Only picture pages react to a tap. They open PhotoViewActivity with the entry under
            // the "MediasInfo" key that it reads.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.type == 1){
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putExtra("MediasInfo", info);
                        startActivity(intent);
                    }

                }
            });
            arg0.addView(imageLayout, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return imageLayout;
        }


        /**
         * POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, so
         * after a delete each page shows the entry now at its index.
         */
        @Override
        public int getItemPosition(Object object) {
            // 相当于刷新
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * 获取被显示的视图
         *
         * @return
         */
        public View getPrimaryItem() {
            return mCurrentView;
        }
    }


    @OnClick({R.id.common_Left, R.id.common_right,R.id.downLoadTV})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_Left:
                 finish();
                break;
            case R.id.common_right:
                // An empty list stops here, before any index is read.
                int size=fileList.size();
                if (size == 0) {
                    break;
                }
                // The file is deleted first, and the list changes only if that works, so a failed
                // delete changes nothing. Removing the only entry closes the screen instead of
                // leaving an empty pager. Example: with three entries and mCurrentPostion 1, entry
                // 1 is removed, the two remaining pages are rebuilt, and the next setPrimaryItem
                // updates the title and index.
                if (new File(fileList.get(mCurrentPostion).filepath).delete()) {
                    if (size == 1) {
                        finish();
                    } else {
                        fileList.remove(mCurrentPostion);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case R.id.downLoadTV:
                try {
                    // When the base activity's checkStoragePermission returns false, nothing is
                    // copied.
                    if (!checkStoragePermission()) {
                        return;
                    }
                    MediasInfo info = fileList.get(mCurrentPostion);
                    String suffix;
                    // Type 1 gives the .jpg suffix and any other type gives .MP4. Whatever
                    // Util.copyFile returns is shown as a toast, and an exception is only printed.
                    if (info.type == 1) {
                        suffix = ".jpg";
                    } else {
                        suffix = ".MP4";
                    }
                    showToast(Util.copyFile(mContext, info.filepath, suffix));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Example: with Type true and a DeviceInfo file path of cam1, the scan root is
     * ApplicationData.package_path + "/Picture/cam1/". With Type false it is the Picture folder
     * itself, so getPhotos walks every subfolder below it.
     */
    private String getPath() {
        String tempFilePath;
        if (type) {
            tempFilePath = ApplicationData.package_path + "/Picture/" + deviceInfo.getFilePath() + "/";
        } else {
            tempFilePath = ApplicationData.package_path + "/Picture/";
        }
        return tempFilePath;
    }


}
