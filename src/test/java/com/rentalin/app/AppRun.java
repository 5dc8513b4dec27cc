package com.rentalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalin.app.feature.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as the host starts it, as a fresh install: SplashActivity with ApplicationData from the manifest, the main
 * looper run as real time passes, and each screen the app opens reported with its visible texts
 * and a PNG under target/screens/. The system property start.clicks (view id names, comma
 * separated) taps those views in turn on the screen or dialog shown, as a user would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        report(activity);
        List<Activity> below = new ArrayList<Activity>();
        List<String> clicks = new ArrayList<String>();
        for (String name : System.getProperty("start.clicks", "").split(",")) {
            if (!name.trim().isEmpty()) {
                clicks.add(name.trim());
            }
        }
        while (true) {
            Intent next = waitForStartedActivity(clicks.isEmpty() ? 7000 : 2000);
            if (next != null && next.getComponent() == null) {
                // Another app's screen (a chooser, a mail app): only reported.
                System.out.println("intent " + next + " " + next.getExtras());
            } else if (next != null) {
                below.add(activity);
                activity = launch(next);
                report(activity);
            } else if (activity.isFinishing() && !below.isEmpty()) {
                // The screen below shows again, as the system shows it when the top one finishes.
                activity = below.remove(below.size() - 1);
                if (!activity.isFinishing()) {
                    report(activity);
                }
            } else if (clicks.isEmpty()) {
                System.out.println("end on " + activity.getClass().getName());
                reportToasts();
                break;
            } else {
                String name = clicks.remove(0);
                int id = R.id.class.getField(name).getInt(null);
                Dialog dialog = ShadowDialog.getLatestDialog();
                View view = shows(dialog, activity) && dialog.findViewById(id) != null
                        ? dialog.findViewById(id) : activity.getWindow().getDecorView().findViewById(id);
                System.out.println("tap " + name);
                view.performClick();
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                report(activity);
            }
        }
    }

    private void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("screen " + activity.getClass().getName() + " " + texts);
        reportToasts();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (shows(dialog, activity)) {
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

    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
