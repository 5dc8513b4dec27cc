package com.rentalin.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.app.Constants;
import com.rentalin.app.feature.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as the host starts it, as a fresh install: SplashActivity with ApplicationData from the manifest, the main
 * looper run as real time passes, and each screen the app opens reported with its visible texts
 * and a PNG under target/screens/. It plays the system's part in each screen's lifecycle: the one
 * below a new screen is paused and stopped, a finished one destroyed and the one below it resumed.
 * The system property start.clicks (view id names, comma separated) taps those views in turn on
 * the screen or dialog shown, as a user would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp") // a common phone's screen; the host's own (320x470dp) is too narrow for the live view's buttons
public class AppRun extends PhoneTest {
    private int screens;
    private int toasts;

    @Test
    public void run() throws Exception {
        freshInstall();
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        ActivityController<? extends Activity> top = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity activity = top.get();
        report(activity);
        List<ActivityController<? extends Activity>> below = new ArrayList<ActivityController<? extends Activity>>();
        List<String> clicks = new ArrayList<String>();
        for (String name : System.getProperty("start.clicks", "").split(",")) {
            if (!name.trim().isEmpty()) {
                clicks.add(name.trim());
            }
        }
        int wait = 2000;
        String screen = System.getProperty("start.screen", "");
        while (true) {
            Intent next = waitForStartedActivity(clicks.isEmpty() ? 7000 : wait);
            for (int i = below.size() - 1; i >= 0; i--) {
                // A screen below that the app finishes is destroyed at once, as the system does.
                if (below.get(i).get().isFinishing()) {
                    below.remove(i).destroy();
                }
            }
            if (next != null && next.getComponent() == null) {
                // Another app's screen (a chooser, a mail app): only reported.
                System.out.println("intent " + next + " " + next.getExtras());
            } else if (next != null) {
                top = open(top, next, below);
                activity = top.get();
                report(activity);
                if (!screen.isEmpty()) {
                    // Another app opens the library's screen, with the stream and where to save.
                    top = open(top, new Intent().setClassName(activity, screen)
                            .putExtra("url", Constants.CAMERA_URL)
                            .putExtra("path", ApplicationData.package_path + "/Picture/player/")
                            .putExtra("FFPath", ApplicationData.FFMPEGPATH), below);
                    activity = top.get();
                    screen = "";
                    report(activity);
                }
            } else if (activity.isFinishing() && !below.isEmpty()) {
                // The screen below shows again, as the system shows it when the top one finishes.
                top.pause();
                ActivityController<? extends Activity> finished = top;
                top = below.remove(below.size() - 1).restart().resume();
                finished.stop().destroy();
                activity = top.get();
                report(activity);
            } else if (clicks.isEmpty()) {
                System.out.println("end on " + activity.getClass().getName());
                report(activity);
                if (activity.isFinishing()) {
                    top.pause().stop().destroy();
                }
                break;
            } else {
                String name = clicks.get(0);
                if (name.equals("back")) {
                    clicks.remove(0);
                    System.out.println("press Back");
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    wait = 0; // a second Back follows at once, as a user presses it twice
                } else {
                    // name:n is the n-th view with that id, as in the n-th item of a list.
                    String[] parts = name.split(":");
                    int id = R.id.class.getField(parts[0]).getInt(null);
                    int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                    Dialog dialog = shownDialog(activity, id);
                    View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                    // A view on screen first; a hidden one (a text tapped only to wait) otherwise.
                    View view = find(root, id, new int[] {n}, true);
                    if (view == null) {
                        view = find(root, id, new int[] {n}, false);
                    }
                    if (view == null && wait < 7000) {
                        // Not on this screen yet: the next one may still be coming.
                        wait = 7000;
                        continue;
                    }
                    clicks.remove(0);
                    wait = 2000;
                    System.out.println("tap " + name);
                    if (view.hasOnClickListeners()) {
                        view.performClick();
                    } else {
                        // A list item or a picture that reads its touches: a finger down and up on it.
                        touch(view);
                    }
                }
                idle(500);
                report(activity);
            }
        }
    }

    /**
     * Opens the screen an intent names over the top one, as the system does: the top one is paused,
     * the new one started, then the old one stopped, and destroyed if it finished, else kept below.
     */
    private static ActivityController<? extends Activity> open(ActivityController<? extends Activity> top,
            Intent intent, List<ActivityController<? extends Activity>> below) throws ClassNotFoundException {
        top.pause();
        ActivityController<? extends Activity> opened = start(intent);
        top.stop();
        if (top.get().isFinishing()) {
            top.destroy();
        } else {
            below.add(top);
        }
        return opened;
    }

    private void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("screen " + activity.getClass().getName() + " " + texts);
        reportToasts();
        Dialog dialog = shownDialog(activity, 0);
        if (dialog != null) {
            root = dialog.getWindow().getDecorView();
            texts.clear();
            collectTexts(root, texts);
            System.out.println("  dialog " + texts);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("  picture " + png.getPath());
        }
    }

    /** The nth view with this id, only among those on screen if asked (hidden pages hold the same ids). */
    private static View find(View view, int id, int[] nth, boolean onScreen) {
        if (view.getId() == id && (!onScreen || view.isShown() && view.getGlobalVisibleRect(new Rect())) && --nth[0] == 0) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, nth, onScreen);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(View view) {
        for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The newest dialog open over this activity (that holds the view id, if not 0), or null. */
    private static Dialog shownDialog(Activity activity, int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (shows(dialogs.get(i), activity) && (id == 0 || dialogs.get(i).findViewById(id) != null)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** True when the dialog is open over this activity. */
    private static boolean shows(Dialog dialog, Activity activity) {
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        Context context = dialog.getContext();
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private void reportToasts() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
