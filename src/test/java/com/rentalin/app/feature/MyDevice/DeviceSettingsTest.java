/*
 * Drives the settings dialog of the first device page. openSettings saves the named devices,
 * builds MainActivity, waits for the page to read connected, taps IconSetting and keeps the
 * CustomDialog it opens. Changes are then checked both on the page and in the DeviceInfo rows that
 * saved() reads back from ApplicationData.dbManager. The page and dialog fields are set per test
 * by openSettings, so it must run before any other helper.
 */
package com.rentalin.app.feature.MyDevice;

import static com.rentalin.app.feature.MyDevice.DevicePagesTest.stateAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.app.SocThread;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.wight.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The settings dialog that a device page's IconSetting opens. */
public class DeviceSettingsTest extends PhoneTest {
    private DeviceFragment page;
    private Dialog dialog;

    private void openSettings(String... names) throws Exception {
        saveDevices(names);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Index 0 is the page of the first name given.
        page = (DeviceFragment) BaseDeviceFragment.fragmentList.get(0);
        // The first handshake may answer before the page exists: up to one 5 s period more.
        assertEquals(page.getString(R.string.connected), stateAfter(page, R.string.connected, 7000));
        page.IconSetting.performClick();
        // getLatestDialog is Robolectric's record of the last dialog shown, so it is read right
        // after the click.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
    }

    private void rename(String name) {
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.findViewById(R.id.btSave).performClick();
        // idle() runs queued main-looper work, so anything the save posted is done before the
        // caller asserts.
        idle();
    }

    private static List<DeviceInfo> saved() throws Exception {
        return ApplicationData.dbManager.findAll(DeviceInfo.class);
    }

    @Test
    public void renameAudioWifiAndResolutionRowsThenBackClosesDialogAndSocket() throws Exception {
        camera();
        openSettings("RentaLin Fit");
        // socketThread is read by reflection to check that the page's socket thread is running now
        // and ends after back.
        SocThread socket = ReflectionHelpers.getField(page, "socketThread");
        assertTrue(socket.isAlive());

        rename("Bench cam");
        assertEquals("Bench cam", saved().get(0).getName());
        assertEquals("Bench cam", page.deviceNameTV.getText().toString());
        // After one click on checkBox, the saved row reports audio as off.
        dialog.findViewById(R.id.checkBox).performClick();
        assertFalse(saved().get(0).isAudio());

        dialog.findViewById(R.id.IconWifi).performClick();
        // waitForStartedActivity gives the intent of the activity started, and its component names
        // the screen; the dialog stays open for the next row.
        assertEquals(DeviceWiFiActivity.class.getName(), waitForStartedActivity(1000).getComponent().getClassName());
        dialog.findViewById(R.id.linRe).performClick();
        assertEquals(DeviceResolutionActivity.class.getName(), waitForStartedActivity(1000).getComponent().getClassName());

        dialog.findViewById(R.id.IconBack).performClick();
        assertFalse(dialog.isShowing());
        // join is limited to 2 s, so a thread that does not end makes isAlive fail the test
        // instead of hanging it.
        socket.join(2000);
        assertFalse(socket.isAlive());
    }

    @Test
    public void emptyNameIsRefusedAndDeleteLeavesTheOtherDevicePage() throws Exception {
        camera();
        openSettings("RentaLin Fit", "RentaLin Focus");
        // A name of only spaces counts as empty: a toast is shown and the stored name stays
        // unchanged.
        rename("  ");
        assertEquals(page.getString(R.string.name_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("RentaLin Fit", saved().get(0).getName());

        dialog.findViewById(R.id.IconDelete).performClick();
        // Delete asks in a second dialog, and btn_yes in that newest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, saved().size());
        assertEquals("RentaLin Focus", saved().get(0).getName());
        // One device is left plus the add page, so there are two pages, and the remaining device
        // moves to index 0.
        assertEquals(2, BaseDeviceFragment.fragmentList.size());
        DeviceFragment left = (DeviceFragment) BaseDeviceFragment.fragmentList.get(0);
        assertEquals("RentaLin Focus", left.deviceNameTV.getText().toString());
    }
}
