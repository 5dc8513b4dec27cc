/*
 * Fetches the discovery content with Retrofit and shows it through two adapters that read this
 * fragment's own lists. loadData runs on each view creation and each time the page is shown again
 * from the menu. Both answer paths post back to mainHandler, where showData refills slides and
 * list in place and notifies the adapters, or showFail dismisses the loading dialog and shows a
 * toast. Because the adapters hold no copies, slides and list may only change on the main thread,
 * followed by a notify. openPic hands DiscoveryPicActivity a copy of the tapped list with the
 * position and type.
 */
package com.rentalin.app.feature.Discovery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalin.app.R;
import com.rentalin.app.app.Constants;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.fragment.BaseFragment;
import com.rentalin.app.network.HttpClintT;
import com.rentalin.app.network.bean.BannerListInfo;
import com.rentalin.app.network.response.DiscoveryResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The discovery page: the server's "slides" as a picture banner on top and its "list" below.
 * Tapping either opens DiscoveryPicActivity on that entry; list entries show their description
 * there, banner entries don't.
 */
public class DiscoveryFragment extends BaseFragment {

    private static final String TAG = "DiscoveryFragment";

    private TextView commonLeft;
    private TextView commonTitle;
    private ViewPager sibSimpleUsage;
    private ListView listview;

    /**
     * These two lists are the adapters' data; they are cleared and refilled, never replaced, so
     * the adapters keep seeing the current content.
     */
    private ArrayList<BannerListInfo> slides = new ArrayList<BannerListInfo>();
    private ArrayList<BannerListInfo> list = new ArrayList<BannerListInfo>();
    private BannerAdapter bannerAdapter;
    private MediasAdapter mediasAdapter;

    /**
     * Retrofit may call back on its own thread; views are changed on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public DiscoveryFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_discovery, container, false);
        commonLeft = (TextView) view.findViewById(R.id.common_Left);
        commonTitle = (TextView) view.findViewById(R.id.common_title);
        sibSimpleUsage = (ViewPager) view.findViewById(R.id.sib_simple_usage);
        listview = (ListView) view.findViewById(R.id.listview);

        commonLeft.setTypeface(iconfont);
        commonTitle.setText(getResources().getString(R.string.discovery));
        commonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mainInstance.showMenu();
            }
        });

        bannerAdapter = new BannerAdapter();
        sibSimpleUsage.setAdapter(bannerAdapter);
        mediasAdapter = new MediasAdapter();
        listview.setAdapter(mediasAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                // List rows use type 1, so their descriptions are shown; the position indexes the
                // same list that is passed along.
                openPic(list, i, 1);
            }
        });
        loadData();
        return view;
    }

    /**
     * Reloads whenever the page is chosen again from the side menu (MainActivity.isShow), so a
     * failed or stale load is fetched anew.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // getActivity() may be null or of another type once the fragment is detached; the
        // instanceof test keeps the cast and the isShow read from failing then.
        if (!hidden && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isShow) {
            loadData();
        }
    }

    private void loadData() {
        try {
            // The dialog is dismissed by showData or showFail, whichever the answer leads to;
            // every path below ends in one of them.
            loadingDialog.show();
            Call<DiscoveryResponse> call = HttpClintT.api.getBanner(Constants.DiscoveryUrl);
            call.enqueue(new Callback<DiscoveryResponse>() {
                @Override
                public void onResponse(Call<DiscoveryResponse> call, final Response<DiscoveryResponse> response) {
                    // Posting first means the body check and every view change run on the main
                    // thread, whatever thread Retrofit answered on.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-2xx code or a missing body counts as a failure, the same as a
                            // network error.
                            if (response.isSuccessful() && response.body() != null) {
                                showData(response.body());
                            } else {
                                Log.i(TAG, "getBanner code=" + response.code());
                                showFail();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<DiscoveryResponse> call, Throwable t) {
                    Log.i(TAG, "getBanner failed: " + t);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFail();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers a throw from showing the dialog or building the call, so the dialog does not
            // stay open.
            showFail();
        }
    }

    private void showData(DiscoveryResponse body) {
        loadingDialog.dismiss();
        // A null slides or list from the server leaves that part empty rather than failing.
        slides.clear();
        if (body.slides != null) {
            slides.addAll(body.slides);
        }
        list.clear();
        if (body.list != null) {
            list.addAll(body.list);
        }
        // If the view has been destroyed meanwhile, the data is still kept but no view is touched.
        if (getView() == null) {
            return;
        }
        bannerAdapter.notifyDataSetChanged();
        // The banner takes no room when there are no slides.
        sibSimpleUsage.setVisibility(slides.isEmpty() ? View.GONE : View.VISIBLE);
        mediasAdapter.notifyDataSetChanged();
    }

    private void showFail() {
        loadingDialog.dismiss();
        // The answer may arrive after the fragment has left its activity, and both getResources
        // and the toast need one.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.not_connect_url),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Type 1 makes DiscoveryPicActivity show each entry's desc.
     */
    private void openPic(ArrayList<BannerListInfo> infos, int position, int type) {
        Intent intent = new Intent(getActivity(), DiscoveryPicActivity.class);
        intent.putExtra("postion", position);
        intent.putExtra("Type", type);
        // A copy is passed, so a later reload that clears slides or list leaves the opened page's
        // data as it was.
        intent.putExtra("DiscoverList", new ArrayList<BannerListInfo>(infos));
        startActivity(intent);
    }

    /**
     * One adapter_simple_image picture per slide.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.adapter_simple_image, container, false);
            // Pictures load asynchronously by URL; the page shows the view at once and Picasso
            // fills it in later.
            Picasso.with(getActivity()).load(slides.get(position).url).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banner entries open with type 0, which leaves out the description; position
                    // is final, so the listener keeps this page's index.
                    openPic(slides, position, 0);
                }
            });
            // The pager needs the page added to the container here and the same view returned,
            // because isViewFromObject compares the two by identity.
            container.addView(imageView);
            return imageView;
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
        public int getItemPosition(Object object) {
            // New data rebuilds every page.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * One item_discovery_medias row per list entry: picture, title and, for a video, a play mark.
     */
    private class MediasAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are reused, and every field is set below on each call, so a recycled row shows
            // no stale picture, title or play mark.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_discovery_medias, viewGroup, false);
            }
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView mediasTypeMP4 = (ImageView) view.findViewById(R.id.mediasTypeMP4);
            BannerListInfo info = list.get(i);
            Picasso.with(getActivity()).load(info.url).into(iv);
            title.setText(info.title);
            // Only the exact type "video" shows the play mark; any other value, or null, hides it.
            mediasTypeMP4.setVisibility("video".equals(info.type) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
