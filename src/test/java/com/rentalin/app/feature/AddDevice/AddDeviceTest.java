package com.rentalin.app.feature.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.feature.MainActivity;
import com.rentalin.app.feature.SkipActivity;
import com.rentalin.app.network.bean.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Adding a device from SkipActivity, through the type, help and connect screens. */
public class AddDeviceTest extends PhoneTest {

    @Test
    public void handshakeTurnsNextRedAndNextSavesTheDeviceShownOnItsPage() throws Exception {
        camera();
        freshInstall();
        SkipActivity skip = Robolectric.buildActivity(SkipActivity.class).setup().get();
        // Starts AddDetailsActivity; addThroughScreens picks it up as the last started intent.
        skip.findViewById(R.id.btAdd).performClick();
        AddDeviceInfoConnectActivity connect = addThroughScreens(R.id.deviceFitLin);

        // The connect screen's Next, tapped inside addThroughScreens, starts MainActivity.
        Intent next = waitForStartedActivity(2000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Skip and every screen of the flow close once the device is saved; the middle two are
        // reached through their static instance fields.
        assertTrue(connect.isFinishing() && AddDeviceInfoActivity.instance.isFinishing()
                && AddDetailsActivity.instance.isFinishing() && skip.isFinishing());
        List<DeviceInfo> devices = ApplicationData.dbManager.findAll(DeviceInfo.class);
        assertEquals(1, devices.size());
        assertEquals("RentaLin Fit", devices.get(0).getName());
        // Type 1 goes with the deviceFitLin row picked above.
        assertEquals(1, devices.get(0).getType());

        MainActivity main = (MainActivity) launch(next);
        assertEquals("RentaLin Fit", ((TextView) main.findViewById(R.id.deviceName)).getText().toString());
    }

    /**
     * From the AddDetailsActivity the last tap started: the type row, the help dialog, Next, then
     * Next of the connect screen once the camera's answer has turned it red.
     */
    public static AddDeviceInfoConnectActivity addThroughScreens(int typeRow) throws Exception {
        AddDetailsActivity details = (AddDetailsActivity) launch(waitForStartedActivity(2000));
        details.findViewById(typeRow).performClick();
        AddDeviceInfoActivity info = (AddDeviceInfoActivity) launch(waitForStartedActivity(2000));
        info.findViewById(R.id.noticeRl).performClick();
        // The latest dialog after the tap is the help dialog, and its message must be the add
        // notice.
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.addNoticeAdd), ((TextView) help.findViewById(R.id.txtMsg)).getText().toString());
        help.findViewById(R.id.btn_yes).performClick();
        info.findViewById(R.id.RlNext).performClick();
        AddDeviceInfoConnectActivity connect = (AddDeviceInfoConnectActivity) launch(waitForStartedActivity(2000));
        // Three seconds of looper time let the handshake's answer be handled before the colour is
        // read.
        assertEquals(R.drawable.shape_corner_red_bg, nextBackgroundAfter(connect, 3000));
        connect.RlNext.performClick();
        return connect;
    }

    @Test
    public void withoutAnAnswerNextStaysGoldAndSavesNothing() throws Exception {
        camera().stop();
        try {
            freshInstall();
            // Opened directly with a name and type 1 as extras, so no earlier screen is needed.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInfoConnectActivity.class)
                    .putExtra("deviceName", "RentaLin Fit").putExtra("deviceType", 1);
            AddDeviceInfoConnectActivity connect = Robolectric.buildActivity(AddDeviceInfoConnectActivity.class, intent).setup().get();
            assertEquals(R.drawable.shape_corner_gold_bg, nextBackgroundAfter(connect, 3000));
            connect.RlNext.performClick();
            assertFalse(connect.isFinishing());
            // The test expects findAll to return null, not an empty list, when no device is
            // stored.
            assertNull(ApplicationData.dbManager.findAll(DeviceInfo.class));
        } finally {
            camera().start();
        }
    }

    /** The resource of Next's background once the handshakes of ms have been answered or not. */
    private static int nextBackgroundAfter(AddDeviceInfoConnectActivity connect, long ms) throws InterruptedException {
        // Runs the looper in 100 ms steps until ms has passed, so any handshake results posted to
        // it get handled.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            idle(100);
        }
        // getCreatedFromResId gives the drawable resource the background was loaded from, for
        // example shape_corner_red_bg.
        return shadowOf(connect.RlNext.getBackground()).getCreatedFromResId();
    }
}
