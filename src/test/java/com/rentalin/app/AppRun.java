package com.rentalin.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalin.app.feature.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as the host starts it, as a fresh install: SplashActivity with ApplicationData from the manifest, the main
 * looper run as real time passes, and each screen the app opens reported with its visible texts
 * and a PNG under target/screens/. The system property start.clicks (view id names, comma
 * separated) taps those views in turn on the screen shown, as a user would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends PhoneTest {
    private int screens;

    @Test
    public void run() throws Exception {
        freshInstall();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        report(activity);
        List<String> clicks = new ArrayList<String>();
        for (String name : System.getProperty("start.clicks", "").split(",")) {
            if (!name.trim().isEmpty()) {
                clicks.add(name.trim());
            }
        }
        while (true) {
            Intent next = waitForStartedActivity(clicks.isEmpty() ? 7000 : 2000);
            if (next != null) {
                activity = launch(next);
                report(activity);
            } else if (clicks.isEmpty()) {
                break;
            } else {
                String name = clicks.remove(0);
                View view = activity.getWindow().getDecorView().findViewById(
                        R.id.class.getField(name).getInt(null));
                System.out.println("tap " + name);
                view.performClick();
                Intent opened = waitForStartedActivity(500);
                report(activity);
                if (opened != null) {
                    activity = launch(opened);
                    report(activity);
                }
            }
        }
    }

    private void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("screen " + activity.getClass().getName() + " " + texts);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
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
