package com.rentalin.app.Utils;

import com.rentalin.app.network.bean.MediasInfo;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders ascending by the date-time that forms the file name; where a name cannot be parsed, the
 * two names compare as text, so the order stays consistent.
 */
public class VideoComparatorByDate implements Comparator<MediasInfo> {
    // Orders media by the timestamp encoded in the file name.
    @Override
    public int compare(MediasInfo o1, MediasInfo o2) {
        int ret = 0;
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        String videoName1 = null;
        String videoName2 = null;
        try {
            videoName1 = o1.filepath.substring(o1.filepath.lastIndexOf("/") + 1, o1.filepath.lastIndexOf("."));
            videoName2 = o2.filepath.substring(o2.filepath.lastIndexOf("/") + 1, o2.filepath.lastIndexOf("."));
            d1 = dateFormat.parse(videoName1);
            d2 = dateFormat.parse(videoName2);
            // Only the sign of the long difference is used, so it is never narrowed to int.
            long diff = d1.getTime() - d2.getTime();
            if (diff > 0)
                ret = 1;

            if (diff < 0)
                ret = -1;

        } catch (Exception e) {
            e.printStackTrace();
            if (videoName2 != null) {
                ret = videoName1.compareTo(videoName2);
            }
        }
        return ret;
    }
}
