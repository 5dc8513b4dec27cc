/*
 * Checks where the splash sends the user, whether or not a device is saved, and what SkipActivity
 * shows and does.
 */
package com.rentalin.app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash routes to SkipActivity with no device saved, else to MainActivity. */
public class SplashRoutingTest extends PhoneTest {

    @Test
    public void noDeviceLeadsToSkipWithAddAndLook() throws Exception {
        freshInstall();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits up to 6000 for the splash to start its next activity, and gets that activity's
        // intent.
        Intent next = waitForStartedActivity(6000);
        assertNotNull(next);
        assertEquals(SkipActivity.class.getName(), next.getComponent().getClassName());

        SkipActivity skip = (SkipActivity) launch(next);
        assertEquals(View.VISIBLE, skip.findViewById(R.id.btAdd).getVisibility());
        assertEquals(View.VISIBLE, skip.findViewById(R.id.btLook).getVisibility());
        // On a fresh install only the add and look buttons show.
        assertEquals(View.GONE, skip.findViewById(R.id.btSkip).getVisibility());
    }

    @Test
    public void savedDeviceLeadsToMain() throws Exception {
        saveDevices("RentaLin Fit");

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForStartedActivity(6000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void skipLetsAMessageOtherThanAnUploadPass() throws Exception {
        freshInstall();
        SkipActivity skip = Robolectric.buildActivity(SkipActivity.class).setup().get();
        // Sends a message with what 0 straight to the handler. The activity must still be open
        // after the looper runs it.
        skip.mHandler.sendEmptyMessage(0);
        idle();
        assertFalse(skip.isFinishing());
    }
}
