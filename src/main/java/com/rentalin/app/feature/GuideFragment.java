/*
 * Shows a titled page with a left icon and a swipeable pager of the seven fixed guide pictures.
 * onCreateView inflates the layout, sets the left label's typeface to the inherited iconfont, sets
 * the title string and attaches a GuidePagerAdapter. The adapter builds one ImageView per page on
 * demand from GUIDES and removes it again when the pager drops that page. Tapping the left icon
 * calls showMenu on MainActivity's static mainInstance.
 */
package com.rentalin.app.feature;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalin.app.R;
import com.rentalin.app.fragment.BaseFragment;

/**
 * The user guide page of the side menu: swipes through the seven guide pictures.
 */
public class GuideFragment extends BaseFragment {

    /**
     * Page order follows this array, and getCount returns its length, so adding a picture here
     * adds a page.
     */
    private static final int[] GUIDES = new int[]{R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3,
            R.mipmap.guide_4, R.mipmap.guide_5, R.mipmap.guide_6, R.mipmap.guide_7};

    private TextView commonLeft;
    private TextView commonTitle;
    private ViewPager simpleGuideBanner;

    public GuideFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_guide, container, false);
        commonLeft = (TextView) view.findViewById(R.id.common_Left);
        commonTitle = (TextView) view.findViewById(R.id.common_title);
        simpleGuideBanner = (ViewPager) view.findViewById(R.id.simpleGuideBanner);

        commonLeft.setTypeface(iconfont);
        commonTitle.setText(getResources().getString(R.string.Slide_User_Guide));
        simpleGuideBanner.setAdapter(new GuidePagerAdapter());
        commonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static mainInstance at click time, so it must be non-null whenever
                // this page is visible, or the click throws NullPointerException.
                MainActivity.mainInstance.showMenu();
            }
        });
        return view;
    }

    /**
     * One adapter_simple_guide picture per guide page.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GUIDES.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added by hand, because a PagerAdapter's
            // instantiateItem must add the page to container itself.
            ImageView imageView = (ImageView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.adapter_simple_guide, container, false);
            imageView.setImageResource(GUIDES[position]);
            container.addView(imageView);
            // The view itself is the page key, which isViewFromObject compares by identity.
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the exact view instantiateItem returned; nothing is cached, so a page the
            // pager drops is inflated again when it comes back.
            container.removeView((View) object);
        }
    }
}
