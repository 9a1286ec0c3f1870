/*
 * Robolectric tests that drive real screens and services of the app through the settings store and
 * shadowed system services. Each test sets the consent policy and the ads timer with prefs,
 * optionally cuts the network with offline, then starts activities with start. It checks banners,
 * the interstitial, native ads, log lines and toasts, and follows screen changes with next, which
 * consumes the next started intent. A test can fail while state is still set, so every activity it
 * started is recorded and finished in tearDown, and shared test state is reset afterwards.
 */
package com.renretix.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ads.AdUtils;
import app.ads.AdmobVdoHolder;
import app.scan.prefs.ScannerSettings;
import app.ui.adapter.NativeAdLoadedListener;
import app.ui.adapter.VirusAdCallbacks;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.messaging.RemoteMessage;
import com.renretix.software.activity.MainMenuHome;
import com.renretix.software.activity.ShowListVirus;
import com.renretix.software.admob.AdmobVdo;
import com.renretix.software.firebase.FirebaseMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Ad policy, rewarded premium, consent and push messages. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, the premium period a reward should add.
     */
    private static final long TWO_DAYS = 2L * 24 * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by start, so that tearDown can finish every screen a test opened, including
     * intermediate ones.
     */
    private final List<Activity> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (Activity activity : started) {
            activity.finish(); // home's finish stops its CountdownThread
        }
        // Runs after the activities are finished, so that no screen still running touches the
        // state being reset.
        TestSupport.reset();
    }

    @Test
    public void bannersInterstitialAndNativeAdFollowNetworkAndPremium() {
        // An ads timer of 0 is always in the past, so the screens treat ads as allowed, as
        // SettingApp's check currentTimeMillis() > getAdsTimer() shows.
        prefs("PERSONALIZED", 0);
        idle(); // AppScanner's AdUtils.prepare loads the interstitial
        assertTrue(AdUtils.interstitialAd.isLoaded());
        MainMenuHome home = start(MainMenuHome.class, new Intent().putExtra("SHOW_ADS", true));
        // Matches an exact message under log tag "Ads" that names the interstitial unit id, which
        // shows the interstitial was shown.
        assertTrue(logged("Showing interstitial ad " + home.getString(R.string.admob_interstitial)));
        assertEquals("Ad", banner(home));
        ShowListVirus list = start(ShowListVirus.class, null); // no stored virus: the no-virus panel
        // The no-virus panel is the last child of rootLayout, and the native ad view is its child
        // at index 2.
        ViewGroup panel = (ViewGroup) list.rootLayout.getChildAt(list.rootLayout.getChildCount() - 1);
        UnifiedNativeAdView ad = (UnifiedNativeAdView) panel.getChildAt(2);
        assertEquals("Ad", ((TextView) ad.getHeadlineView()).getText().toString());
        assertEquals("Open", ((Button) ad.getCallToActionView()).getText().toString());
        assertEquals(View.GONE, ad.getBodyView().getVisibility());
        assertEquals(View.GONE, ad.getIconView().getVisibility());
        panel.getChildAt(3).performClick(); // the back button below the ad
        // Leaving the list asks the home screen to show ads, so the interstitial gets another
        // chance.
        assertTrue(next(list, MainMenuHome.class).getBooleanExtra("SHOW_ADS", false));

        // premium running: no banner, no interstitial, no native ad (the panel keeps icon and text)
        assertTrue(AdUtils.interstitialAd.isLoaded()); // ShowListVirus prepared it again
        // Timer one hour ahead (3,600,000 ms), so premium is running and every ad path should be
        // skipped.
        prefs("PERSONALIZED", System.currentTimeMillis() + 3600_000);
        assertNull(banner(start(MainMenuHome.class, new Intent().putExtra("SHOW_ADS", true))));
        // Still loaded, which proves the home screen did not show it.
        assertTrue(AdUtils.interstitialAd.isLoaded());
        list = start(ShowListVirus.class, null);
        // Only two children: nothing was added after the icon and text.
        assertEquals(2, ((ViewGroup) list.rootLayout.getChildAt(list.rootLayout.getChildCount() - 1)).getChildCount());

        // premium over but no network: still none
        prefs("PERSONALIZED", 0);
        offline();
        assertNull(banner(start(MainMenuHome.class, new Intent().putExtra("SHOW_ADS", true))));
        // Still loaded, so no interstitial was shown without a network either.
        assertTrue(AdUtils.interstitialAd.isLoaded());
    }

    @Test
    public void nativeAdThatFailsOrComesLateLeavesTheScreenWorking() {
        prefs("PERSONALIZED", 0);
        // ads allowed, but the native ad fails to load: the back button still shows
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ShowListVirus list = start(ShowListVirus.class, null);
        ViewGroup panel = (ViewGroup) list.rootLayout.getChildAt(list.rootLayout.getChildCount() - 1);
        // Icon, text and back button: without an ad the back button moves from index 3 to index 2.
        assertEquals(3, panel.getChildCount());
        panel.getChildAt(2).performClick();
        assertTrue(next(list, MainMenuHome.class).getBooleanExtra("SHOW_ADS", false));

        // an app manager ad that arrives after its screen is gone is dropped
        VirusAdCallbacks.managerRef = new WeakReference<>(null);
        // Passes if nothing throws: the referenced screen is null, so the loaded ad must be
        // ignored.
        new NativeAdLoadedListener(null).onUnifiedNativeAdLoaded(null);
    }

    @Test
    public void rewardedVideoGivesTwoDaysOfPremiumThenTheOfferReturns() throws Exception {
        prefs("PERSONALIZED", 0);
        MainMenuHome home = start(MainMenuHome.class, null);
        String offer = home.getString(R.string.get_2_days_premium_for_free);
        assertEquals(offer, home.premiumText.getText().toString());
        // Tapping the premium text starts AdmobVdo; next at the following line consumes that
        // intent.
        home.premiumText.performClick();
        next(home, AdmobVdo.class);
        home.adsVdoButton.performClick();
        // The button starts AdmobVdo a second time, and this second intent is the one actually
        // launched.
        AdmobVdo vdo = start(AdmobVdo.class, next(home, AdmobVdo.class));
        // The log ends after "extras:" because personalized consent adds no extras; compare the
        // npa=1 case in the consent test.
        assertTrue(logged("Ad request for " + vdo.getString(R.string.admob_rewarded_video) + ", extras:"));
        assertEquals(View.GONE, vdo.progressBar.getVisibility());
        for (View view : new View[] {vdo.timerImage, vdo.premiumText, vdo.showAdsButton}) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        vdo.showAdsButton.performClick();
        long before = System.currentTimeMillis();
        // The timer is checked against the time just before the call and just after it, so expiry
        // must be the reward moment plus TWO_DAYS.
        new AdmobVdoHolder(vdo).onUserEarnedReward(null); // the reward comes only from this call
        long expiry = ScannerSettings.getInstance().getAdsTimer();
        assertTrue(expiry >= before + TWO_DAYS && expiry <= System.currentTimeMillis() + TWO_DAYS);
        idle(); // the ad closes
        assertTrue(vdo.isFinishing());
        MainMenuHome back = start(MainMenuHome.class, next(vdo, MainMenuHome.class));
        // A fresh 48-hour premium read a moment later shows as, for example, "1 day 23:59:58 s",
        // which is what the pattern expects.
        await(() -> back.premiumText.getText().toString().matches("Premium ends in: 1 day 23:\\d\\d:\\d\\d s"));
        assertFalse(back.adsVdoButton.isEnabled());
        // Premium ends 2,000 ms from now, well inside the roughly 5 s that await allows.
        prefs("PERSONALIZED", System.currentTimeMillis() + 2000); // premium about to run out
        MainMenuHome last = start(MainMenuHome.class, null);
        // First the button is disabled while premium lasts, then re-enabled with the offer text
        // once the timer passes.
        await(() -> !last.adsVdoButton.isEnabled());
        await(() -> last.adsVdoButton.isEnabled() && last.premiumText.getText().toString().equals(offer));

        // load failure (no network): a toast and back home
        offline();
        vdo = start(AdmobVdo.class, null);
        // A failed load shows the wait_time_ads toast and then sends the user back home.
        assertEquals(vdo.getString(R.string.wait_time_ads), ShadowToast.getTextOfLatestToast());
        next(vdo, MainMenuHome.class);
        assertTrue(vdo.isFinishing());
    }

    @Test
    public void consentFormChoiceIsSavedAndMakesRequestsNonPersonalized() {
        // No stored policy, so the consent update runs and stores UNKNOWN before the form appears.
        start(MainMenuHome.class, null); // policy UNKNOWN, network: the consent update runs
        assertEquals("UNKNOWN", ScannerSettings.getInstance().prefs.getString("policy_admob_eu", null));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals("Non-personalized ads", shadowOf(form).getItems()[1].toString());
        // Item 1 is the non-personalized choice checked on the line above.
        shadowOf(form).clickOnItem(1);
        assertEquals("NON_PERSONALIZED", ScannerSettings.getInstance().getConsentStatus());
        AdmobVdo vdo = start(AdmobVdo.class, null);
        // Non-personalized consent makes ad requests carry the extra npa=1.
        assertTrue(logged("Ad request for " + vdo.getString(R.string.admob_rewarded_video) + ", extras: AdMobAdapter:npa=1"));

        ScannerSettings.getInstance().prefs.edit().remove("policy_admob_eu").apply();
        offline(); // no network: no consent update, no form
        start(MainMenuHome.class, null);
        // The latest dialog is still the earlier form, so no new form was shown while offline.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        // Still absent: offline, not even UNKNOWN is written.
        assertFalse(ScannerSettings.getInstance().prefs.contains("policy_admob_eu"));
    }

    @Test
    public void pushMessageWithNotificationIsPostedInItsGroup() throws Exception {
        // Port 0 lets the OS pick a free port on loopback; the port is read back when the picture
        // URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG is the picture the notification should download.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        http.createContext("/p.png", exchange -> {
            // The content length equals the PNG size, so the client reads the whole image.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        http.start();
        try {
            FirebaseMessage service = Robolectric.setupService(FirebaseMessage.class);
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            Bundle message = new Bundle();
            message.putString("picture_url", "http://localhost:" + http.getAddress().getPort() + "/p.png");
            // A data-only message, with no notification title or body, posts nothing.
            service.onMessageReceived(new RemoteMessage(message)); // data only: nothing posted
            assertEquals(0, shadowOf(manager).size());

            message.putString("gcm.notification.title", "Update");
            message.putString("gcm.notification.body", "New virus signatures");
            service.onMessageReceived(new RemoteMessage(message));
            // Two entries: the message itself and a group summary posted with id 2499.
            assertEquals(2, shadowOf(manager).size());
            Notification summary = shadowOf(manager).getNotification(2499);
            assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            // The order of posted notifications is not fixed, so the one that is not the summary
            // is taken.
            if (shown == summary) {
                shown = shadowOf(manager).getAllNotifications().get(1);
            }
            assertEquals("chandal_firebase", shown.getChannelId());
            assertEquals("chandal_firebase", summary.getChannelId());
            assertEquals(summary.getGroup(), shown.getGroup());
            assertEquals("Update", shown.extras.getString(Notification.EXTRA_TITLE));
            // The message body appears as the summary text, and a picture is attached, so the
            // image download succeeded.
            assertEquals("New virus signatures", shown.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
            assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Stops with no delay, inside finally so the port is freed even when an assertion
            // fails.
            http.stop(0);
        }
    }

    /**
     * Sets the consent policy and the ads timer: 0 means ads are allowed, and a future time means
     * premium until then.
     */
    private void prefs(String policy, long adsTimer) {
        ScannerSettings.getInstance().prefs.edit().putString("policy_admob_eu", policy).putLong("ads_timer_get", adsTimer).apply();
    }

    /**
     * Both the default-network flag and the active network info are cleared, covering either way
     * of checking the network.
     */
    private void offline() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setDefaultNetworkActive(false);
        connectivity.setActiveNetworkInfo(null);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted callbacks and ad events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent becomes a fresh one for the class; a given intent, such as one from next,
        // is retargeted with setClass. setup moves the activity through creation to a resumed,
        // visible state.
        T activity = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent.setClass(app, type)).setup().get();
        started.add(activity);
        idle();
        return activity;
    }

    private static Intent next(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see two
        // different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static boolean logged(String message) {
        // Exact string equality, so the caller must give the whole message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** The banner's text on this screen, or null if the screen has no banner. */
    private static String banner(Activity activity) {
        // Breadth-first walk that uses the list as a queue; the first AdView found is taken to
        // have a TextView at child 0.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof AdView) {
                return ((TextView) ((AdView) views.get(i)).getChildAt(0)).getText().toString();
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
        return null;
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and running the main looper each time, so roughly
        // 5 s before "timed out" fails the test.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
            idle();
        }
    }
}
