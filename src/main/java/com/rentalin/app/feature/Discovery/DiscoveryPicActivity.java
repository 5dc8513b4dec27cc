/*
 * Shows a list of discovery media items as swipeable full-screen pages, taking the list, the start
 * index and a description flag from the launching intent. The inner pager adapter builds one page
 * per item: images get a save-to-gallery button, and videos get a play overlay that opens a video
 * player with the item's source. Whenever the pager settles on a page, setPrimaryItem writes that
 * item's title into the title bar. The adapter reads the activity's list and Type fields, so both
 * are set before the adapter is attached in onCreate.
 */
package com.rentalin.app.feature.Discovery;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.rentalin.app.fragment.BaseFragMentActivity;
import com.rentalin.app.network.bean.BannerListInfo;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.wight.PhotoViewPager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DiscoveryPicActivity extends BaseFragMentActivity {
    @InjectView(R.id.common_Left)
    TextView commonLeft;
    @InjectView(R.id.common_title)
    TextView commonTitle;
    @InjectView(R.id.common_right)
    TextView commonRight;
    private DeviceInfo deviceInfo;
    private boolean type;
    private int position = 0;
    private ImagePagerAdapter mAdapter;
    /**
     * One pager page per entry; getCount, instantiateItem and setPrimaryItem all index into it by
     * page position.
     */
    private List<BannerListInfo> list;
    private int currentRotation;
    private int selectedPage;
    private int mCurrentPostion;
    /**
     * From the intent's "Type" extra; 1 shows each item's description on its page, and any other
     * value hides it.
     */
    private int Type;
    private PhotoViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(this, R.layout.activity_dicovery_pic);
        mPager = (PhotoViewPager) findViewById(R.id.pager);
        currentRotation = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // The key is spelled "postion" and must match what the sender puts; without it the
            // pager opens at page 0.
            position = intent.getIntExtra("postion", 0);
            Type = intent.getIntExtra("Type", 0);
            list = (List<BannerListInfo>) intent.getSerializableExtra("DiscoverList");
            Log.i("list", list.toString());
            mAdapter = new ImagePagerAdapter();
            mPager.setAdapter(mAdapter);
            // Runs after setAdapter so the pager already has pages to move to.
            mPager.setCurrentItem(position);
        }
        commonLeft.setText(getString(R.string.IconBack));
        commonRight.setText(getString(R.string.IconDelete));
        commonLeft.setTypeface(iconfont);
        commonRight.setTypeface(iconfont);
        // Only the back glyph stays visible; the delete glyph is set but hidden.
        commonRight.setVisibility(View.GONE);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each newly selected page starts unrotated, and selectedPage keeps its index.
                currentRotation = 0;
                selectedPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @OnClick({R.id.common_Left, R.id.common_right})
    public void onClick(View view) {
        // Only the left back view is handled; a click reaching here from the right view does
        // nothing.
        switch (view.getId()) {
            case R.id.common_Left:
                finish();
                break;
        }
    }


    /**
     * Pages are keyed by their own root view, so isViewFromObject is an identity check and
     * destroyItem removes that same view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private View mCurrentView;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent; the page size comes from addView below, which makes each
            // page fill the pager.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_discovery_photo_display, null);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.img);

            ImageView mediaTypeView = (ImageView) view.findViewById(R.id.mediasTypeMP4);
            TextView descView = (TextView) view.findViewById(R.id.descTv);
            TextView downloadView = (TextView) view.findViewById(R.id.downLoadTV);
            downloadView.setTypeface(iconfont);
            final BannerListInfo info = list.get(position);
            String url = info.url;
            if (Type == 1) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(info.desc);
            } else {
                descView.setVisibility(View.GONE);
            }

            // A type other than "img" or "video" loads no picture and leaves the overlay and
            // download views as the layout sets them.
            if (info.type.equals("img")) {
                Picasso.with(mContext).load(url).into(photoView);
                mediaTypeView.setVisibility(View.GONE);
                downloadView.setVisibility(View.VISIBLE);
                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (checkStoragePermission()) {
                                // Enabling the drawing cache lets the view be read as a bitmap of
                                // what it currently shows, including any zoom; disabling it
                                // afterwards drops that cache.
                                photoView.setDrawingCacheEnabled(true);
                                Bitmap bmp = photoView.getDrawingCache();
                                // The returned text is shown as a toast; if the permission check
                                // fails, nothing is saved and no toast appears.
                                String result = Util.saveImageToGallery(mContext, bmp);
                                showToast(result);
                                photoView.setDrawingCacheEnabled(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (info.type.equals("video")) {
                downloadView.setVisibility(View.GONE);
                // For videos, url is a preview picture shown on the page; the playable file is
                // info.source, passed to the player as "path".
                Picasso.with(mContext).load(url)
                        .into(photoView);
                mediaTypeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CustomVideoPlayDiscoveryActivity.class);
                        intent.putExtra("path", info.source);
                        intent.putExtra("title", info.title);
                        startActivity(intent);
                    }
                });
                mediaTypeView.setVisibility(View.VISIBLE);
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this for the page in front, including after swipes, so the title bar
            // and mCurrentPostion follow the visible item.
            mCurrentView = (View) object;
            BannerListInfo info = list.get(position);
            commonTitle.setText(info.title);
            mCurrentPostion = position;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the data set is reported
            // as changed.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
