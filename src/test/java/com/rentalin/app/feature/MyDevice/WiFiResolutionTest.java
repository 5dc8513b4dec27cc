/*
 * Opens DeviceWiFiActivity and DeviceResolutionActivity directly and checks what reaches the
 * camera from camera() through getLastSsid, getLastPwd and getResolution. click taps a view and
 * waits up to 3 s for the screen to finish, which is how a successful send shows. Input refused on
 * the phone never finishes the screen, so those cases are checked right after performClick. The
 * last test puts an HTTP server that answers every path with an empty HTML page at the camera's
 * address and expects the connect toast.
 */
package com.rentalin.app.feature.MyDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.app.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;

/** The settings dialog's WiFi and resolution screens (opened without extras) with the camera stand-in. */
public class WiFiResolutionTest extends PhoneTest {

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start and resume, so the views exist on return.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        // waitUntil's result is ignored here; the assertions that follow decide the outcome.
        waitUntil(screen::isFinishing, 3000);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void wifiNameAndPasswordGoToTheCamera() throws Exception {
        camera();
        DeviceWiFiActivity wifi = open(DeviceWiFiActivity.class);
        // Surrounding spaces are trimmed before sending: the camera records the name without them.
        type(wifi, R.id.wifiName, " Scope-Lab ");
        click(wifi, R.id.SSidTv);
        assertEquals(wifi.getString(R.string.WiFiSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("Scope-Lab", camera().getLastSsid());

        wifi = open(DeviceWiFiActivity.class);
        // Eight characters are accepted, while the next test shows that seven are refused with
        // lengthToast.
        type(wifi, R.id.wifiPwd, "12345678");
        click(wifi, R.id.pwdTv);
        assertEquals(wifi.getString(R.string.WiFiSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("12345678", camera().getLastPwd());
    }

    @Test
    public void emptyNameAndShortPasswordAreRefused() throws Exception {
        DeviceWiFiActivity wifi = open(DeviceWiFiActivity.class);
        type(wifi, R.id.wifiName, "  ");
        // camera() is not started here; refusals are checked without waiting.
        wifi.findViewById(R.id.SSidTv).performClick();
        assertEquals(wifi.getString(R.string.emptyWiFiToast), ShadowToast.getTextOfLatestToast());
        type(wifi, R.id.wifiPwd, "1234567");
        wifi.findViewById(R.id.pwdTv).performClick();
        assertEquals(wifi.getString(R.string.lengthToast), ShadowToast.getTextOfLatestToast());
        // The loading dialog not showing confirms that neither refusal started a request.
        assertFalse(wifi.loadingDialog.isShowing());
    }

    @Test
    public void resolutionIsSentStoredAndTickedNextTime() throws Exception {
        camera();
        DeviceResolutionActivity screen = open(DeviceResolutionActivity.class);
        // Rl_2 sends "1280x720" and Rl_1 sends "800x600", as the camera records them.
        click(screen, R.id.Rl_2);
        assertEquals(screen.getString(R.string.resolutionSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("1280x720", camera().getResolution());

        // Reopening the screen ticks the stored choice: icon2 is visible and icon1 is gone.
        screen = open(DeviceResolutionActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.icon1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.icon2).getVisibility());
        click(screen, R.id.Rl_1);
        assertEquals("800x600", camera().getResolution());
    }

    @Test
    public void withoutTheCameraTheWaitEndsWithTheConnectToast() throws Exception {
        camera().stop();
        // Another network's web page answers at the camera's address.
        HttpServer page = HttpServer.create(new InetSocketAddress(Constants.CAMERA_IP, URI.create(Constants.CAMERA_URL).getPort()), 0);
        page.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        page.start();
        try {
            DeviceWiFiActivity wifi = open(DeviceWiFiActivity.class);
            type(wifi, R.id.wifiName, "Scope-Lab");
            wifi.findViewById(R.id.SSidTv).performClick();
            // The 200 HTML reply is not taken as success: the dialog closes and connectToast is
            // shown.
            assertTrue(waitUntil(() -> !wifi.loadingDialog.isShowing(), 3000));
            assertEquals(wifi.getString(R.string.connectToast), ShadowToast.getTextOfLatestToast());

            // reset clears recorded toasts, so the next check sees only the resolution screen's
            // toast.
            ShadowToast.reset();
            DeviceResolutionActivity screen = open(DeviceResolutionActivity.class);
            screen.findViewById(R.id.Rl_1).performClick();
            assertTrue(waitUntil(() -> !screen.loadingDialog.isShowing(), 4000));
            assertEquals(screen.getString(R.string.connectToast), ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is stopped before the camera restarts so that the address is free again.
            page.stop(0);
            camera().start();
        }
    }
}
