/*
 * Static app-wide helpers. They cover bitmap loading behind three soft-reference caches keyed by
 * path, date and locale formatting, and reading a text file from the external cache folder. They
 * also check for Wi-Fi and save or copy media into a folder on external storage, then send a
 * media-scanner broadcast. The screen-size fields, the typeface and the context are static state
 * that these methods never compute themselves.
 */
package com.rentalin.app.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.rentalin.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class Util {
    /**
     * Written by the constructor, so it holds the last context passed to new Util.
     */
    private static Context context;
    /**
     * Ends with a slash, so getFile appends file names to it directly.
     */
    public static final String CACHE_FILE_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/WifiEndoscope/";
    /**
     * Keys are file paths. SoftReference lets the garbage collector drop bitmaps under memory
     * pressure, after which the getters decode them again.
     */
    public static final Map<String, SoftReference<Bitmap>> imgcache =
            new HashMap<String, SoftReference<Bitmap>>();
    public static final Map<String, SoftReference<Bitmap>> bigimgcache =
            new HashMap<String, SoftReference<Bitmap>>();
    public static final Map<String, SoftReference<Bitmap>> aviThumbcache =
            new HashMap<String, SoftReference<Bitmap>>();
    public static final OnTouchListener TouchDark = new OnTouchListener() {
        @Override
        @SuppressLint("NewApi")
        public boolean onTouch(View view, MotionEvent event) {
            // 不拦截触摸事件
            return false;
        }
    };
    public static int SCREENWIDTH;
    public static int SCREENHEIGHT;
    public static int HEADHEIGTH;
    private static Typeface typeface;

    public Util(Context context) {
        super();
        Util.context = context;
    }

    /**
     * 先判断缓存中是否存在，缓存中存在从缓存中取，否则从磁盘中取值
     */
    public static Bitmap getImgFromCache(String filePath) {
        // A hit needs a live reference to a bitmap that is not recycled. A cleared or recycled
        // entry falls through and is decoded and stored again under the same path.
        SoftReference<Bitmap> softreference = Util.imgcache.get(filePath);
        Bitmap bmp = null;
        if (softreference != null) {
            bmp = softreference.get();
            if (bmp != null && !bmp.isRecycled()) {
                return bmp;
            }
        }
        Options options = new Options();
        // inSampleSize 4 decodes each side at a quarter of its size. For example, a 4000x3000
        // image becomes about 1000x750, one sixteenth of the pixels.
        options.inSampleSize = 4;
        // decodeFile returns null for a missing or unreadable file. That null is wrapped and
        // cached too, and the next call sees an empty reference and tries again.
        bmp = BitmapFactory.decodeFile(filePath, options);
        softreference = new SoftReference<Bitmap>(bmp);
        Util.imgcache.put(filePath, softreference);
        return bmp;
    }

    public static Bitmap getImgFromAviCache(String filePath) {
        SoftReference<Bitmap> softreference = Util.aviThumbcache.get(filePath);
        Bitmap bmp = null;
        if (softreference != null) {
            bmp = softreference.get();
            if (bmp != null && !bmp.isRecycled()) {
                return bmp;
            }
        }
        Options options = new Options();
        options.inSampleSize = 4;
        // Builds a MINI_KIND thumbnail from a frame of the video. The result is null when no frame
        // can be extracted, and it is cached the same way as in getImgFromCache.
        bmp = ThumbnailUtils
                .createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        softreference = new SoftReference<Bitmap>(bmp);
        Util.aviThumbcache.put(filePath, softreference);
        return bmp;
    }

    public static Bitmap getBigImgFromCache(String filePath) {
        SoftReference<Bitmap> softreference = Util.bigimgcache.get(filePath);
        Bitmap bmp = null;
        if (softreference != null) {
            bmp = softreference.get();
            if (bmp != null && !bmp.isRecycled()) {
                return bmp;
            }
        }
        Options options = new Options();
        // No sampling here, so the whole image is held in memory at full size.
        bmp = BitmapFactory.decodeFile(filePath);
        softreference = new SoftReference<Bitmap>(bmp);
        Util.bigimgcache.put(filePath, softreference);
        return bmp;
    }

    public static String nameofCurrent() {
        Date date = new Date();
        // Uses the default locale and time zone.
        SimpleDateFormat sdf
                = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String dateFormat(java.sql.Date date) {
        SimpleDateFormat sdf
                = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static Typeface getFontface() {

        // Returns whatever the static field holds; it stays null until something assigns it.
        return typeface;
    }

    public static void setLanguage(Context context, String lang) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Matches the display names that ConvertLanguage returns, and any other text, such as
        // "English", selects Locale.ENGLISH. lang must not be null, because equals is called on
        // it.
        if (lang.equals("简体中文"))// 选择中文
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        else if (lang.equals("繁體中文"))// 选择繁体中文
            configuration.locale = Locale.TAIWAN;
        else if (lang.equals("Deutsch"))// 选择德文
            configuration.locale = Locale.GERMANY;
        else
            // 选择英文
            configuration.locale = Locale.ENGLISH;
        // Changes only this Resources object; strings loaded after the call use the new locale.
        resources.updateConfiguration(configuration, dm);
    }

    /**
     * Maps a short code to the display name that setLanguage expects. For example, "tw" becomes
     * "繁體中文", which setLanguage turns into Locale.TAIWAN, and unknown codes give "English".
     */
    public static String ConvertLanguage(String lang) {
        Log.e("Camera", "language=" + lang);
        if (lang.equals("zh"))
            return "简体中文";
        else if (lang.equals("de"))
            return "Deutsch";
        else if (lang.equals("tw"))
            return "繁體中文";
        else
            return "English";
    }

    public static String getVersionName(Context context) throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        return packInfo.versionName;
    }

    public static int getYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    public static String getFile(String filename) {
        String returnStr = "";
        // Returns an empty string when external storage is not mounted or the file cannot be
        // opened or read, since those exceptions are only printed.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = new File(Util.CACHE_FILE_PATH);
            if (!path.exists()) {
                path.mkdirs();
            }
            File file = new File(Util.CACHE_FILE_PATH + filename);
            if (!file.exists()) {
                path.mkdirs();
            }
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
                // Sizes the buffer from available(), fills it with one read, then decodes the
                // bytes as UTF-8.
                byte[] buff = new byte[inputStream.available()];
                inputStream.read(buff);
                returnStr = EncodingUtils.getString(buff, "UTF-8");
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        Log.e("Camera", "returnStr=" + returnStr);
        return returnStr;
    }

    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Gives false when there is no active network, or when the active one is mobile or any
        // other type.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static String saveImageToGallery(Context context, Bitmap bmp) {
        try {
            // Files go into a folder directly under external storage, which is created on first
            // use.
            File appDir = new File(Environment.getExternalStorageDirectory(), "Teslong");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // Named by the current time in milliseconds plus .jpg.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // 100 is the highest JPEG quality.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The scanner broadcast lets the media store and gallery apps index the new file.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.toString())));
            // Returns a localized message, not the file path; any exception above returns the
            // error message instead.
            return context.getResources().getString(R.string.saveSuccess);

        } catch (Exception e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.saveError);
        }
    }

    public static String copyFile(Context context, String oldPath, String endFileString) {
        try {
            int bytesum = 0; // 已复制的总字节数
            int byteread = 0; // 读取的字节数
            InputStream in = null;
            OutputStream out = null;
            File source = new File(oldPath);
            File appDir = new File(Environment.getExternalStorageDirectory(), "Teslong");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // endFileString is appended as is, so ".mp4" gives <millis>.mp4.
            String fileName = System.currentTimeMillis()
                    + endFileString;
            File target = new File(appDir, fileName);
            // 文件存在时
            if (source.exists()) {
                in = new FileInputStream(oldPath);
                out = new FileOutputStream(target);
                // Copies in 1444-byte chunks, and bytesum is a running total printed after each
                // chunk.
                byte[] buffer = new byte[1444];
                while ((byteread = in.read(buffer)) != -1) {
                    bytesum += byteread;
                    System.out.println(bytesum);
                    out.write(buffer, 0, byteread);
                }
                in.close();
                out.close();
            }

            // Sends the same media-scanner broadcast and returns the same localized result as
            // saveImageToGallery.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + target.toString())));
            return context.getResources().getString(R.string.saveSuccess);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.saveError);
        }

    }

}
