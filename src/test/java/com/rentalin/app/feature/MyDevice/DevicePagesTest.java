/*
 * Checks with Robolectric that MainActivity builds one DeviceFragment per device saved with
 * saveDevices, followed by an AddFragment, and that the page indicator tracks that count. It also
 * checks that each page's connection text follows the camera from camera() as it is stopped and
 * restarted. BaseDeviceFragment.fragmentList is shared and read after each activity setup, so the
 * assertions rely on the activity rebuilding it. stateAfter polls a page's WiFiStTv and is reused
 * by DeviceSettingsTest.
 */
package com.rentalin.app.feature.MyDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.feature.AddDevice.AddDeviceTest;
import com.rentalin.app.feature.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/** The device pages of MainActivity and the connection state its handshake timer shows. */
public class DevicePagesTest extends PhoneTest {

    @Test
    public void onePagePerDeviceThenAddAndTheHandshakeShowsConnectedThenDisconnected() throws Exception {
        camera();
        saveDevices("RentaLin Fit", "RentaLin Focus");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<Fragment> pages = BaseDeviceFragment.fragmentList;
        // Two saved devices give pages 0 and 1, with the add page last, so there are three pages
        // and three indicator dots.
        assertEquals(3, pages.size());
        assertTrue(pages.get(2) instanceof AddFragment);
        assertEquals(3, ((CircleIndicator) main.findViewById(R.id.indicator)).getChildCount());
        DeviceFragment first = (DeviceFragment) pages.get(0);
        assertEquals("RentaLin Fit", first.deviceNameTV.getText().toString());
        assertEquals("RentaLin Focus", ((DeviceFragment) pages.get(1)).deviceNameTV.getText().toString());

        // stateAfter returns the text it ended on, so a timeout fails here and shows the state
        // actually displayed.
        assertEquals(main.getString(R.string.connected), stateAfter(first, R.string.connected, 7000));
        // The camera is restarted in finally so that a failed assertion does not leave it stopped
        // for later calls to camera().
        camera().stop();
        try {
            // The next handshake, up to 5 s later, waits 2 s for an answer that does not come.
            assertEquals(main.getString(R.string.disconnected), stateAfter(first, R.string.disconnected, 10000));
        } finally {
            camera().start();
        }
    }

    @Test
    public void aDeviceAddedFromTheEmptyPageGetsItsPageAndTheHandshakeStarts() throws Exception {
        camera();
        freshInstall();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved devices, only the add page exists, and it holds btAdd.
        assertEquals(1, BaseDeviceFragment.fragmentList.size());
        main.findViewById(R.id.btAdd).performClick();
        AddDeviceTest.addThroughScreens(R.id.deviceFocusLin);
        // Asserts that no further activity is started within 500 ms of finishing the add screens.
        assertNull(waitForStartedActivity(500));

        List<Fragment> pages = BaseDeviceFragment.fragmentList;
        assertEquals(2, pages.size());
        // The new device takes index 0 and the add page moves to index 1.
        DeviceFragment added = (DeviceFragment) pages.get(0);
        assertEquals("RentaLin Focus", added.deviceNameTV.getText().toString());
        assertEquals(main.getString(R.string.connected), stateAfter(added, R.string.connected, 7000));
    }

    @Test
    public void theDevicePageOpenedAfterMyMediaShowsItsOwnPages() throws Exception {
        freshInstall();
        Intent look = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, look).setup().get();
        main.findViewById(R.id.RlMyMedias).performClick();
        // idle() after each tap lets the posted fragment work run before the next tap.
        idle();
        main.findViewById(R.id.RlMyDevice).performClick();
        idle();
        // Both pages hold a pager with the same id: each page's fragments go into its own.
        assertTrue(main.findViewById(R.id.btAdd).isShown());
    }

    /** The page's connection text once it reads the wanted state, or at the end of ms. */
    static String stateAfter(DeviceFragment page, int wanted, long ms) throws InterruptedException {
        // The wanted text and the view are resolved once, outside the lambda, so each poll only
        // compares them; contentEquals compares the String with whatever CharSequence the TextView
        // holds.
        String text = page.getString(wanted);
        TextView state = page.WiFiStTv;
        waitUntil(() -> text.contentEquals(state.getText()), ms);
        // On timeout this still returns the current text, so the caller's assertEquals reports the
        // real state.
        return state.getText().toString();
    }
}
