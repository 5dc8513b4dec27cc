package com.rentalin.app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.rentalin.app.PhoneTest;
import com.rentalin.app.R;
import com.rentalin.app.Utils.FragmentHelper;
import com.rentalin.app.Utils.Util;
import com.rentalin.app.app.Constants;
import com.rentalin.app.feature.AddDevice.AddDetailsActivity;
import com.rentalin.app.feature.BuyDevice.BuyDeviceFragment;
import com.rentalin.app.feature.Discovery.CustomVideoPlayDiscoveryActivity;
import com.rentalin.app.feature.Discovery.DiscoveryFragment;
import com.rentalin.app.feature.Medias.MyMediasFragment;
import com.rentalin.app.feature.MyDevice.BaseDeviceFragment;
import com.rentalin.app.network.HttpClintT;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

/** The side menu and exit, the discovery, buy, guide, FAQ and about pages, against the server stand-in. */
public class MenuPagesTest extends PhoneTest {

    @Before
    public void startServer() throws Exception {
        server();
    }

    @Test
    public void menuRowsShowTheirPagesFeedbackAndBackExits() throws Exception {
        freshInstall();
        // Waits up to 6 s for the screen the splash starts; that screen's btLook then opens
        // MainActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        launch(waitForStartedActivity(6000)).findViewById(R.id.btLook).performClick();
        MainActivity main = (MainActivity) launch(waitForStartedActivity(2000));
        View menu = main.findViewById(R.id.RlMyDevice);
        // The menu starts closed; common_Left opens it.
        assertFalse(menu.isShown());
        main.findViewById(R.id.common_Left).performClick();
        idle();
        assertTrue(menu.isShown());
        // The menu's width is read from the view three levels above the row.
        int menuWidth = ((View) menu.getParent().getParent().getParent()).getWidth();
        assertTrue(menuWidth > 0);
        // Two thirds of the screen width with integer division: a width of 480 gives 320.
        assertEquals(Util.SCREENWIDTH * 2 / 3, menuWidth);

        // Rows and pages pair up by index.
        int[] rows = {R.id.RlMyDevice, R.id.RlMyMedias, R.id.RlDiscovery, R.id.RlUserGuide, R.id.RlFAQ,
                R.id.RlAboutUs, R.id.RlBuyDevice};
        Class<?>[] pages = {BaseDeviceFragment.class, MyMediasFragment.class, DiscoveryFragment.class,
                GuideFragment.class, FaqFragment.class, AboutFragment.class, BuyDeviceFragment.class};
        for (int i = 0; i < rows.length; i++) {
            // The menu is opened again before each row is tapped.
            main.findViewById(R.id.common_Left).performClick();
            main.findViewById(rows[i]).performClick();
            idle();
            assertTrue(FragmentHelper.findFragment(main, pages[i]).isVisible());
            // The previous row's page is hidden, not removed, so findFragment still finds it.
            assertTrue(i == 0 || FragmentHelper.findFragment(main, pages[i - 1]).isHidden());
            // The row just picked gets the red background.
            assertEquals(main.getResources().getColor(R.color.c_red), colour(main, rows[i]));
        }

        main.findViewById(R.id.RlFeedBack).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The subject is built from the app's version name, the Android release and the device
        // model.
        assertEquals("Feedback-[Rentalin " + Util.getVersionName(main) + "]-[Android " + Build.VERSION.RELEASE
                + "]-[" + Build.MODEL + "]", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The first Back only shows the exit toast.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exitToast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press ends the process (System.exit); stopped here so the test run goes on.
        System.setSecurityManager(new SecurityManager() {
            // checkPermission allows everything, so exit is the only call that gets stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception that carries its status.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second Back did not call System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later code can exit normally.
            System.setSecurityManager(null);
        }
        // The activity was already finishing when exit was attempted.
        assertTrue(main.isFinishing());
    }

    @Test
    public void discoveryListOpensPicturesSavesAndPlaysVideo() throws Exception {
        // The HTTP client must exist before the pages ask the server.
        assertNotNull(HttpClintT.api);
        MainActivity main = mainFromSkip();
        final ViewPager banner = (ViewPager) main.findViewById(R.id.sib_simple_usage);
        final ListView list = (ListView) main.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null, 5000);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals("Lighting tips", text(list.getChildAt(0), R.id.title));
        // Row 2 is a video entry, marked by its play overlay.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.mediasTypeMP4).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping row 0 opens its picture pages, titled after the entry.
        Activity pics = launch(shadowOf(main).getNextStartedActivity());
        assertEquals("Lighting tips", text(pics.getWindow().getDecorView(), R.id.common_title));
        // Pages are found by their description, not by position.
        final View page = page(pics, "Turn the LEDs down when the lens is close to a shiny surface.");
        waitUntil(() -> ((ImageView) page.findViewById(R.id.img)).getDrawable() != null, 5000);
        page.findViewById(R.id.downLoadTV).performClick();
        assertEquals(pics.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
        // The download arrives as one file in a folder on external storage.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Teslong").list().length);

        ((ViewPager) pics.findViewById(R.id.pager)).setCurrentItem(2);
        page(pics, "A two-second test clip.").findViewById(R.id.mediasTypeMP4).performClick();
        Activity player = launch(shadowOf(pics).getNextStartedActivity());
        assertTrue(player instanceof CustomVideoPlayDiscoveryActivity);
        assertEquals(server().getBaseUrl() + "/videos/sample.mp4",
                shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath());
    }

    @Test
    public void buyPagesLoadTheStore() throws Exception {
        MainActivity main = mainFromSkip();
        main.findViewById(R.id.RlMyMedias).performClick();
        idle();
        // My Media's right title-bar button opens the store screen.
        page(main, MyMediasFragment.class).findViewById(R.id.common_right).performClick();
        assertStoreLoads(launch(shadowOf(main).getNextStartedActivity()).findViewById(R.id.webView));

        // The Buy row shows the store inside a page.
        main.findViewById(R.id.RlBuyDevice).performClick();
        idle();
        assertStoreLoads(page(main, BuyDeviceFragment.class).findViewById(R.id.webView));

        Activity add = Robolectric.buildActivity(AddDetailsActivity.class).setup().get();
        // Buy now on the add screen opens the store as well.
        add.findViewById(R.id.RlBuynow).performClick();
        assertStoreLoads(launch(shadowOf(add).getNextStartedActivity()).findViewById(R.id.webView));
    }

    @Test
    public void guidePagesFaqTextAndAboutVersion() throws Exception {
        MainActivity main = mainFromSkip();
        main.findViewById(R.id.RlUserGuide).performClick();
        idle();
        ViewPager guide = (ViewPager) page(main, GuideFragment.class).findViewById(R.id.simpleGuideBanner);
        int[] pictures = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4,
                R.mipmap.guide_5, R.mipmap.guide_6, R.mipmap.guide_7};
        assertEquals(pictures.length, guide.getAdapter().getCount());
        for (int i = 0; i < pictures.length; i++) {
            // Pages next to the current one are also children, in no fixed order, so any child
            // showing the picture counts.
            guide.setCurrentItem(i);
            boolean shown = false;
            for (int c = 0; c < guide.getChildCount(); c++) {
                // Compares the drawable's source resource with the expected picture.
                shown |= shadowOf(((ImageView) guide.getChildAt(c)).getDrawable()).getCreatedFromResId() == pictures[i];
            }
            assertTrue("guide_" + (i + 1), shown);
        }

        main.findViewById(R.id.RlFAQ).performClick();
        idle();
        View faq = page(main, FaqFragment.class);
        assertEquals(main.getString(R.string.faq), text(faq, R.id.common_title));
        // The FAQ text must be on screen and read faq_des.
        assertTrue(faq.findViewById(R.id.contentTv).isShown());
        assertEquals(main.getString(R.string.faq_des), text(faq, R.id.contentTv));

        main.findViewById(R.id.RlAboutUs).performClick();
        idle();
        // The version text is V plus the version name.
        assertEquals("V" + Util.getVersionName(main), text(page(main, AboutFragment.class), R.id.versionTv));
    }

    @Test
    public void serverDownShowsRetryBarAndATapRetries() throws Exception {
        // Stopped before MainActivity asks the server.
        server().stop();
        try {
            MainActivity main = mainFromSkip();
            // The failed request shows the not_connect_url toast.
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
            assertEquals(main.getString(R.string.not_connect_url), ShadowToast.getTextOfLatestToast());
            main.findViewById(R.id.RlBuyDevice).performClick();
            idle();
            final View buy = page(main, BuyDeviceFragment.class);
            // The Buy page shows the retry bar in place of the store.
            waitUntil(() -> buy.findViewById(R.id.linTap).isShown(), 5000);
            assertTrue(buy.findViewById(R.id.linTap).isShown());
            assertFalse(buy.findViewById(R.id.webView).isShown());
            // Nothing was loaded into the WebView.
            assertNull(shadowOf((WebView) buy.findViewById(R.id.webView)).getLastLoadedUrl());

            server();
            buy.findViewById(R.id.linTap).performClick();
            assertStoreLoads(buy.findViewById(R.id.webView));
        } finally {
            // Up again for the tests that follow.
            server();
        }
    }

    @Test
    public void discoveryEntryWithoutPictureOpensWithItsText() throws Exception {
        MainActivity main = mainFromSkip();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        // Waits until the adapter holds more than three rows.
        waitUntil(() -> list.getAdapter().getCount() > 3, 5000);
        // getView builds row 3 directly, since it need not be among the list's children.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Battery care", text(row, R.id.title));
        // An entry without a picture leaves the row's image empty.
        assertNull(((ImageView) row.findViewById(R.id.iv)).getDrawable());
        list.performItemClick(row, 3, 3);
        Activity pics = launch(shadowOf(main).getNextStartedActivity());
        assertEquals("Battery care", text(pics.getWindow().getDecorView(), R.id.common_title));
        View page = page(pics, "An entry without a picture: charge the camera fully before its first use.");
        // Its page opens with the text and no image.
        assertNull(((ImageView) page.findViewById(R.id.img)).getDrawable());
    }

    @Test
    public void menuRowColoursResetExceptOnFeedback() throws Exception {
        MainActivity main = mainFromSkip();
        int red = main.getResources().getColor(R.color.c_red);
        int plain = main.getResources().getColor(R.color.background);
        int white = main.getResources().getColor(R.color.white);
        // Discovery, the page opened with type 1, starts out red.
        assertEquals(red, colour(main, R.id.RlDiscovery));
        main.findViewById(R.id.RlFAQ).performClick();
        // Picking FAQ resets Discovery to the plain background with text_1 text, and makes the FAQ
        // text white.
        assertEquals(plain, colour(main, R.id.RlDiscovery));
        assertEquals(main.getResources().getColor(R.color.text_1), ((TextView) main.findViewById(R.id.TvDiscovery)).getCurrentTextColor());
        assertEquals(white, ((TextView) main.findViewById(R.id.TvFAQ)).getCurrentTextColor());
        // Feedback leaves the colours as they were: FAQ stays red and Feedback stays plain.
        main.findViewById(R.id.RlFeedBack).performClick();
        assertEquals(red, colour(main, R.id.RlFAQ));
        assertEquals(plain, colour(main, R.id.RlFeedBack));
    }

    @Test
    public void buyPagesLeftWhileTheStoreIsAskedCloseQuietly() throws Exception {
        freshInstall();
        // MainActivity opened directly with type 1.
        ActivityController<? extends Activity> main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 1));
        main.get().findViewById(R.id.RlBuyDevice).performClick();
        idle();
        Activity add = Robolectric.buildActivity(AddDetailsActivity.class).setup().get();
        add.findViewById(R.id.RlBuynow).performClick();
        ActivityController<? extends Activity> buy = start(shadowOf(add).getNextStartedActivity());
        // A tap on the retry bar asks again; the screen is gone before the answer is handled.
        page((MainActivity) main.get(), BuyDeviceFragment.class).findViewById(R.id.linTap).performClick();
        // Main is destroyed right after its page asked again.
        main.pause().stop().destroy();
        buy.get().findViewById(R.id.linTap).performClick();
        // The store screen is gone before its answer arrives too.
        buy.pause().stop().destroy();
        // Gives the answers 1.5 s to arrive after both screens are gone; the test passes if
        // handling them throws nothing.
        idle(1500);
    }

    /** MainActivity as Skip's Have a look opens it (type 1, the discovery page). */
    private static MainActivity mainFromSkip() throws Exception {
        freshInstall();
        // Builds Skip and taps Have a look; the started intent is read from the application's
        // shadow.
        Robolectric.buildActivity(SkipActivity.class).setup().get().findViewById(R.id.btLook).performClick();
        return (MainActivity) launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void assertStoreLoads(View webView) throws InterruptedException {
        final WebView web = (WebView) webView;
        // Waits until the WebView has been asked to load a URL.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
        // Every entry loads the same store address, Constants.BuyUrl.
        assertEquals(Constants.BuyUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /** The view of a page of MainActivity. */
    private static View page(MainActivity main, Class<?> page) {
        // The fragment must be attached; its root view is returned.
        return FragmentHelper.findFragment(main, page).getView();
    }

    /** The page of DiscoveryPicActivity whose description reads desc. */
    private static View page(Activity pics, String desc) {
        ViewGroup pager = (ViewGroup) pics.findViewById(R.id.pager);
        // Checks the pager's children, which are the pages it keeps laid out, and returns the one
        // whose descTv matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (desc.equals(text(pager.getChildAt(i), R.id.descTv))) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test when no laid-out page has that text.
        throw new AssertionError("no page " + desc);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int colour(Activity activity, int row) {
        // Row backgrounds must be plain colour drawables for this cast.
        return ((ColorDrawable) activity.findViewById(row).getBackground()).getColor();
    }
}
