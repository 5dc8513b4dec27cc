/*
 * Lists one device's saved media grouped by day, with each row a day heading over a grid of that
 * day's photos and videos. Every onResume runs setDevice, which picks the device by index, walks
 * its folder for .jpg and .MP4 files, sorts them with VideoComparatorByDate and groups
 * neighbouring same-day items into listM via the mutually recursive startDayGroup and
 * collectSameDay. MediasAdapter draws one row per group; tapping a grid cell opens PicActivity at
 * that item's index in the sorted mediasList. Any exception in setDevice, such as a title that is
 * not a date, is printed and leaves the list's adapter unchanged.
 */
package com.rentalin.app.feature.Medias;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.rentalin.app.R;
import com.rentalin.app.Utils.VideoComparatorByDate;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.feature.PicActivity;
import com.rentalin.app.fragment.BaseFragment;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.bean.MediasInfo;
import com.rentalin.app.network.bean.MediasListInfo;
import com.rentalin.app.wight.CustomGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MediasListFragment extends BaseFragment {

    private DeviceInfo deviceInfo;
    @InjectView(R.id.listview)
    ListView listview;
    private boolean injected;
    private boolean type;


    private MediasAdapter mAdapter;
    /**
     * Flat list of every found item, sorted by date; it is rebuilt on each setDevice and used by
     * grid taps to turn an item into its overall index.
     */
    private ArrayList<MediasInfo> mediasList;
    private int fragmengId;
    /**
     * Day groups built from mediasList, one list row each.
     */
    private ArrayList<MediasListInfo> listM;


    /**
     * deviceIndex is stored as "fragmengId" and later used as an index into GetDeviceList(). type
     * chooses the per-device subfolder.
     */
    public static MediasListFragment newInstance(int deviceIndex, boolean type) {
        MediasListFragment f = new MediasListFragment();
        Bundle args = new Bundle();
        args.putInt("fragmengId", deviceIndex);
        args.putBoolean("type", type);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reads back the values newInstance stored in the arguments.
        fragmengId = args.getInt("fragmengId");
        type = args.getBoolean("type");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        View view = inflater.inflate(R.layout.activity_medaislist, container, false);
        // Binds listview here, before onResume's setDevice sets its adapter.
        ButterKnife.inject(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (injected) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on every resume lets files written while the fragment was hidden appear when
        // it returns.
        setView();

    }

    private void setView() {
        setDevice();

    }


    public void setDevice() {
        try {
            Log.i("fragmengId", "" + fragmengId);
            // A fresh list each call keeps repeated resumes from adding the same files twice.
            mediasList = new ArrayList<MediasInfo>();
            // deviceInfo has to be set before getPath, which reads its file path when type is
            // true.
            deviceInfo = GetDeviceList().get(fragmengId);
            String path = getPath();
            getPhotos(mediasList, path);
            Log.d("jsnd", "mediasList:" + mediasList.toString());
            // collectSameDay compares only neighbouring items, so the sort must place each day's
            // items together.
            Collections.sort(mediasList, new VideoComparatorByDate());
            listM = new ArrayList<MediasListInfo>();
            // With no media, listM stays empty and the list shows no rows; startDayGroup(0) needs
            // index 0 to exist.
            if (!mediasList.isEmpty()) {
                startDayGroup(0);
            }
            Log.d("jsnd", "listM:" + listM.toString());
            if (mediasList != null) {
                mAdapter = new MediasAdapter(listM);
                listview.setAdapter(mAdapter);
                // Row taps do nothing; item taps are handled by each row's own grid.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MediasAdapter extends BaseAdapter {

        private List<MediasListInfo> p_list;

        public MediasAdapter(List<MediasListInfo> list) {
            p_list = list;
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
            ViewHolder holder;
            // A recycled row keeps its holder in the tag, so views are looked up only when a row
            // is first inflated.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mediaslist, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            MediasListInfo mediasListInfo = p_list.get(i);
            holder.time.setText(mediasListInfo.getTime());
            List<MediasInfo> mediasInfo = mediasListInfo.getMediasInfo();
            // A new grid adapter is made every call, because a recycled row may last have shown
            // another day's items.
            MymediasGridAdapter gridAdapter = new MymediasGridAdapter(getActivity(), mediasInfo);
            holder.gridList.setAdapter(gridAdapter);
            holder.gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.i("GridPostion", "" + i);
                    Intent intent = new Intent(getActivity(), PicActivity.class);
                    // The item's index across all media, in the date order PicActivity sorts by.
                    intent.putExtra("postion", mediasList.indexOf(adapterView.getItemAtPosition(i)));
                    intent.putExtra("DeviceInfo", deviceInfo);
                    // Passes on the same boolean folder flag this fragment was built with.
                    intent.putExtra("Type", type);
                    startActivity(intent);
                }
            });

            return view;
        }
    }

    static class ViewHolder {
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.gridList)
        CustomGridView gridList;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    // Starts a new day group at positon and lets collectSameDay add the following items of the same day
    private void startDayGroup(int positon) throws Exception {
        MediasListInfo dayGroup = new MediasListInfo();
        List<MediasInfo> dayItems = new ArrayList<MediasInfo>();
        dayItems.add(mediasList.get(positon));
        boolean collected = collectSameDay(positon, dayItems);
        if (!collected) {
            // The heading is the first item's title up to its last space, so a title in the form
            // 'yyyy-MM-dd HH:mm:ss' gives its 'yyyy-MM-dd' part.
            dayGroup.setTime(getFileName(mediasList.get(positon).title));
            dayGroup.setMediasInfo(dayItems);
            listM.add(dayGroup);
        }
    }

    /**
     * Adds following items to dayItems while they fall on the same day. At a day change it builds
     * the next group first, via startDayGroup, and always returns false. As a result, listM ends up
     * in reverse day order. Example: a, b on day 1 and c on day 2 give listM [[c], [a, b]].
     * Recursion depth grows with the item count.
     */
    private boolean collectSameDay(int positon, List<MediasInfo> dayItems) throws Exception {
        // At the last item there is no neighbour, so the current group is complete.
        if (positon + 1 < mediasList.size()) {
            MediasInfo mediasInfoA = mediasList.get(positon);
            MediasInfo mediasInfoB = mediasList.get(positon + 1);
            // Both titles are parsed as dates; a title that does not parse throws and ends the
            // whole grouping in setDevice's catch.
            boolean inSameDay = inSameDay(ConverToDate(mediasInfoA.title), ConverToDate(mediasInfoB.title));
            if (inSameDay) {
                dayItems.add(mediasInfoB);
                return collectSameDay(positon + 1, dayItems);
            } else {
                startDayGroup(positon + 1);
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears listview once the view is destroyed so the fragment no longer refers to it.
        ButterKnife.reset(this);
    }


    /**
     * Recursive walk: a file counts only by its case-sensitive suffix, ".jpg" as kind 1 and ".MP4"
     * as kind 2, so "a.JPG" or "b.mp4" is skipped; a directory is searched through all its
     * children.
     */
    private void getPhotos(List<MediasInfo> photos, String path) {
        File file = new File(path);
        if (file.isFile()) {
            if (file.getName().endsWith(".jpg")) {
                photos.add(new MediasInfo(path, file.getName(), 1));
            } else if (file.getName().endsWith(".MP4")) {
                photos.add(new MediasInfo(path, file.getName(), 2));
            }
        } else if (file.isDirectory() && file.listFiles() != null) {
            for (File cFile : file.listFiles()) {
                // temp and audio folders are skipped at every depth; a folder that cannot be
                // read (listFiles gives null) adds nothing.
                if (cFile.getName().equals("temp") || cFile.getName().equals("audio"))
                    continue;
                getPhotos(photos, cFile.getAbsolutePath());
            }
        }
    }

    public String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(" ");
        // Returns the text before the last space, so "x y z" gives "x y"; with no space it returns
        // null.
        if (end != -1) {
            return pathandname.substring(0, end);
        } else {
            return null;
        }
    }


    public static Date ConverToDate(String strDate) throws Exception {
        // A new formatter is made per call; parse reads from the start of the text, may ignore
        // what follows the seconds, and throws ParseException when the start does not match.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.parse(strDate);
    }

    public static boolean inSameDay(Date time1, Date time2) {
        // Uses the default calendar and time zone; the year is compared too because DAY_OF_YEAR
        // alone repeats every year.
        Calendar cal = Calendar.getInstance();
        cal.setTime(time1);
        int year1 = cal.get(Calendar.YEAR);
        int day1 = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(time2);
        int year2 = cal.get(Calendar.YEAR);
        int day2 = cal.get(Calendar.DAY_OF_YEAR);

        return (year1 == year2 && day1 == day2);
    }

    private String getPath() {
        // false scans the whole Picture folder and every folder under it except temp and audio;
        // true scans only the subfolder named by this device's file path.
        if (!type) {
            return ApplicationData.package_path + "/Picture/";
        } else {
            return ApplicationData.package_path + "/Picture/" + deviceInfo.getFilePath() + "/";
        }
    }

}
