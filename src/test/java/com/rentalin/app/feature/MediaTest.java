/*
 * Checks how media are listed and viewed, using files laid out on disk. media() writes JPEG files
 * named by date and time under two devices' folders, plus temp and audio subfolders that the lists
 * must skip. The tests go through MainActivity's device grid and My Media tabs, PicActivity's
 * pager with download and delete, PhotoViewActivity and the video player. Pager pages that are off
 * screen hold the same view ids, so shown() finds the one actually on screen, and swipeToNext
 * drives a pager with real touch events and frame steps. The counts checked rest on this layout:
 * Cam A has five top-level items over three days, and Cam B has one.
 */
package com.rentalin.app.feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.bean.MediasInfo;
import com.rentalin.app.network.bean.MediasListInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Media lists by device and day, the media pager, the photo viewer, the video player. */
public class MediaTest extends PhoneTest {
    /**
     * Set by media() or directly by a test; pic() opens this device's media.
     */
    private DeviceInfo camA;
    /**
     * Cam A's folder, used to check which files a delete removed.
     */
    private File dirA;

    /** Cam A: three days, a video, and temp/audio files; Cam B: one photo. */
    private void media() throws Exception {
        freshInstall();
        camA = device("Cam A");
        dirA = folder(camA);
        // The five top-level files count as Cam A's media; the temp and audio files must be left
        // out of every list.
        for (String name : new String[] {"2024-05-01 10:00:00.jpg", "2024-05-01 11:00:00.MP4",
                "2024-05-02 09:00:00.jpg", "2024-05-03 08:30:00.jpg", "2024-05-03 18:30:00.jpg",
                "temp/temp1/2024-05-04 10:00:00.jpg", "temp/video/1.avi", "audio/2024-05-04 11:00:00.MP4"}) {
            file(new File(dirA, name));
        }
        // Cam B's one photo falls on Cam A's middle day, so All shows three days and six items.
        file(new File(folder(device("Cam B")), "2024-05-02 12:00:00.jpg"));
    }

    private static DeviceInfo device(String name) throws Exception {
        DeviceInfo d = new DeviceInfo();
        d.setName(name);
        d.setType(1);
        // The device's name plus a time; it also names the device's folder under Picture.
        d.setFilePath(name + "_2024-05-01 09:00:00");
        ApplicationData.dbManager.save(d);
        return d;
    }

    private static File folder(DeviceInfo d) {
        return new File(ApplicationData.package_path + "/Picture/" + d.getFilePath());
    }

    private static void file(File f) throws Exception {
        // Creates the device folder and the temp or audio subfolders as needed.
        f.getParentFile().mkdirs();
        // ImageIO.write returns false when it finds no JPEG writer, and an empty file then still
        // provides the name; files with video names also get JPEG bytes.
        if (!ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", f)) {
            new FileOutputStream(f).close();
        }
    }

    /** The view with this id that is on screen (pages off screen hold the same ids). */
    private static View shown(View v, int id) {
        // The view must be shown and have part of it inside the visible area; isShown alone also
        // holds for pager pages scrolled out of view.
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            return v;
        }
        // Searches depth first with children in order; the first match wins, and null means none
        // is on screen.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) shown(root, id)).getText().toString();
    }

    private static Activity tap(GridView grid, int i) throws Exception {
        // The position also serves as the item id; the started activity is launched so that its
        // views can be read.
        grid.performItemClick(grid.getChildAt(i), i, i);
        return launch(waitForStartedActivity(1000));
    }

    /** A finger drags the pager from right to left; the display draws frames until it settles. */
    private static void swipeToNext(ViewPager pager) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Half the pager's height keeps the drag in the middle.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 22 px, one every 10 ms, take x from 250 to 30.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 250 - 22 * i, y, 0));
        }
        // Released at x 30 after 110 ms, a short and fast drag to the left.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 30, y, 0));
        // Sixty frames of 16 ms, about a second, give the page scroll time to settle.
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            idle(16);
        }
    }

    private Activity pic(int position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicActivity.class);
        // The start index into Cam A's media in time order: 0 is the first day's photo, 1 its
        // video, 2 the middle day's photo.
        intent.putExtra("postion", position);
        intent.putExtra("DeviceInfo", camA);
        return Robolectric.buildActivity(PicActivity.class, intent).setup().get();
    }

    @Test
    public void myMediasTabsDaysAndTapOpensThatItem() throws Exception {
        media();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        View root = main.getWindow().getDecorView();
        // The device page's grid: the newest photo opens.
        GridView deviceGrid = (GridView) shown(root, R.id.gridList);
        // Five items: Cam A's top-level files, without the temp and audio ones.
        assertEquals(5, deviceGrid.getCount());
        int newest = 0;
        // The grid's order is not assumed; the loop searches for the 18:30 photo, the newest one.
        while (!((MediasInfo) deviceGrid.getItemAtPosition(newest)).filepath.contains("18:30")) {
            newest++;
        }
        // The viewer's title is IMG_ plus the file name.
        assertEquals("IMG_2024-05-03 18:30:00.jpg", text(tap(deviceGrid, newest).getWindow().getDecorView(), R.id.common_title));

        main.findViewById(R.id.RlMyMedias).performClick();
        idle(100);
        // My Media's tab strip: All, then one tab for each device.
        ViewGroup tabs = (ViewGroup) shown(root, R.id.id_indicator);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals("[All, Cam A, Cam B]", titles.toString());
        // "All": both devices' media by day; the video cell is marked.
        ListView days = (ListView) shown(root, R.id.listview);
        // Three days across both devices.
        assertEquals(3, days.getCount());
        // Days run newest first, so child 1 is the middle day.
        View may2 = days.getChildAt(1);
        assertEquals("2024-05-02", ((TextView) may2.findViewById(R.id.time)).getText());
        // Child 2 is the oldest day; its cell 1 is the video, which comes after the 10:00 photo.
        GridView may1 = (GridView) days.getChildAt(2).findViewById(R.id.gridList);
        ImageView mark = (ImageView) may1.getChildAt(1).findViewById(R.id.medaisType);
        assertEquals(R.mipmap.medias_video, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // Cell 1 of the middle day is Cam B's 12:00 photo, after Cam A's 09:00 one.
        Activity pic = tap((GridView) may2.findViewById(R.id.gridList), 1);
        assertEquals("IMG_2024-05-02 12:00:00.jpg", text(pic.getWindow().getDecorView(), R.id.common_title));
    }

    /** On a device's tab of My Media, the camera button opens that device's page. */
    @Test
    public void cameraButtonOpensTheDeviceOfTheTabShown() throws Exception {
        media();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        main.findViewById(R.id.RlMyMedias).performClick();
        idle(100);
        // The tab pager, starting on All.
        ViewPager tabs = (ViewPager) shown(root, R.id.viewpager);
        swipeToNext(tabs);
        swipeToNext(tabs); // Cam B
        // The camera button of the tab now shown.
        shown(root, R.id.cameraImg).performClick();
        idle(100);
        // The deviceName shown on screen proves the device page switched to Cam B.
        assertEquals("Cam B", text(root, R.id.deviceName));
    }

    @Test
    public void picSwipesDownloadsAndDeletes() throws Exception {
        media();
        // Opens on index 0, the first day's photo.
        Activity pic = pic(0);
        View root = pic.getWindow().getDecorView();
        assertEquals("IMG_2024-05-01 10:00:00.jpg", text(root, R.id.common_title));
        ViewPager pager = (ViewPager) pic.findViewById(R.id.pager);
        // Two swipes go past the video at index 1 and land on index 2.
        swipeToNext(pager);
        swipeToNext(pager);
        assertEquals("IMG_2024-05-02 09:00:00.jpg", text(root, R.id.common_title));

        // Download copies the photo into a folder on external storage, which then holds one JPEG.
        pic.findViewById(R.id.downLoadTV).performClick();
        assertEquals(pic.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Teslong").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        // common_right deletes the photo shown: its file is gone, four items remain, and the pager
        // shows the last day's first photo.
        pic.findViewById(R.id.common_right).performClick();
        idle(100);
        assertFalse(new File(dirA, "2024-05-02 09:00:00.jpg").exists());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("IMG_2024-05-03 08:30:00.jpg", text(root, R.id.common_title));
    }

    @Test
    public void photoTapOpensViewerAndTapCloses() throws Exception {
        media();
        Activity pic = pic(2);
        // Index 2 is the middle day's photo; tapping its image opens the full-screen viewer.
        shown(pic.getWindow().getDecorView(), R.id.img).performClick();
        Intent intent = waitForStartedActivity(1000);
        Activity viewer = launch(intent);
        assertEquals(PhotoViewActivity.class, viewer.getClass());
        // The viewer gets the MediasInfo as a serializable extra.
        assertTrue(((MediasInfo) intent.getSerializableExtra("MediasInfo"))
                .filepath.endsWith("2024-05-02 09:00:00.jpg"));
        View photo = viewer.findViewById(R.id.iv_photo);
        assertTrue(((ImageView) photo).getDrawable() != null);
        // A short tap in the middle of the photo: DOWN, then UP 50 ms later.
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time passes before the check that the viewer is closing.
        idle(1000);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void playOverlayPlaysTheVideo() throws Exception {
        media();
        Activity pic = pic(1);
        // Index 1 is the video; its play overlay opens the player.
        shown(pic.getWindow().getDecorView(), R.id.mediasTypeMP4).performClick();
        Activity player = launch(waitForStartedActivity(1000));
        assertEquals(CustomVideoPlayActivity.class, player.getClass());
        VideoView video = (VideoView) player.findViewById(R.id.surface_view);
        // The player is given the file's absolute path.
        assertEquals(new File(dirA, "2024-05-01 11:00:00.MP4").getAbsolutePath(), shadowOf(video).getVideoPath());
        // The player's title is VID_ plus the file name.
        assertEquals("VID_2024-05-01 11:00:00.MP4", text(player.getWindow().getDecorView(), R.id.mediacontroller_file_name));
    }

    @Test
    public void daysNewestFirstItemsInTimeOrderTempAndAudioSkipped() throws Exception {
        media();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        View root = main.getWindow().getDecorView();
        // Rl_Medias lists only the device shown, Cam A, so the middle day has a single item.
        shown(root, R.id.Rl_Medias).performClick();
        idle(100);
        ListView days = (ListView) shown(root, R.id.listview);
        // Each expected row is the day followed by its item titles in time order; the days run
        // newest first.
        String[][] want = {{"2024-05-03", "2024-05-03 08:30:00.jpg", "2024-05-03 18:30:00.jpg"},
                {"2024-05-02", "2024-05-02 09:00:00.jpg"}, {"2024-05-01", "2024-05-01 10:00:00.jpg", "2024-05-01 11:00:00.MP4"}};
        assertEquals(want.length, days.getCount());
        for (int d = 0; d < want.length; d++) {
            MediasListInfo day = (MediasListInfo) days.getItemAtPosition(d);
            // Slot 0 holds the day and the slots after it hold the titles, so each row compares as
            // one array.
            String[] got = new String[day.getMediasInfo().size() + 1];
            got[0] = day.getTime();
            for (int i = 1; i < got.length; i++) {
                got[i] = day.getMediasInfo().get(i - 1).title;
            }
            assertArrayEquals(want[d], got);
        }
    }

    @Test
    public void myMediaShownAgainListsOneItemFewerAfterADelete() throws Exception {
        media();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View root = main.get().getWindow().getDecorView();
        main.get().findViewById(R.id.RlMyMedias).performClick();
        idle(100);
        // Six items over all days: Cam A's five and Cam B's one.
        assertEquals(6, items((ListView) shown(root, R.id.listview)));
        // Sent to the background, so the delete happens while My Media is not shown.
        main.pause().stop();
        // Deletes index 2 of Cam A, the middle day's photo.
        pic(2).findViewById(R.id.common_right).performClick();
        main.restart().start().resume();
        idle(100);
        // Five items once MainActivity is back in front.
        assertEquals(5, items((ListView) shown(root, R.id.listview)));
    }

    private static int items(ListView days) {
        // Adds up the items of every day.
        int n = 0;
        for (int d = 0; d < days.getCount(); d++) {
            n += ((MediasListInfo) days.getItemAtPosition(d)).getMediasInfo().size();
        }
        return n;
    }

    @Test
    public void deletingTheLastItemClosesThePager() throws Exception {
        // A device with a single photo, so deleting it leaves the pager empty.
        freshInstall();
        camA = device("Cam A");
        File only = new File(folder(camA), "2024-05-01 10:00:00.jpg");
        file(only);
        Activity pic = pic(0);
        pic.findViewById(R.id.common_right).performClick();
        assertFalse(only.exists());
        assertTrue(pic.isFinishing());
    }
}
