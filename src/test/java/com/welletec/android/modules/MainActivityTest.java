/*
 * Runs MainActivity under Robolectric from its launcher Intent with chosen extras, then drives the
 * adapter as the app would. Ad SDK answers are posted to the main looper, so each step idles the
 * looper before checking what was reported. Activities started for result are fed back through the
 * shadow activity, and the FatApp log lines are compared in order with the expected AdCallbacks
 * sequence.
 */
package com.welletec.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fyber.ads.interstitials.b_2;
import com.fyber.g.g;
import com.fyber.g.k;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as its launcher does, calls the adapter as the app does, and reads what reaches
 * AdCallbacks from the log.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FyberAdsAdapter adapter;

    @Before
    public void setUp() {
        // Log lines also go to stdout so a failing run shows them; ShadowLog still records them
        // for reported().
        ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        // hasAds is a static field shared by every requester, so a test that turns ads off must
        // have it restored or later tests would get no fill.
        com.fyber.g.e.hasAds = true;
    }

    /**
     * setup() runs create through resume, so the adapter exists once this returns; debug logging
     * is always on and only the currency server setting varies.
     */
    private void start(boolean currencyServer) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welletec.android.modules");
        launch.putExtra("currencyServer", currencyServer).putExtra("debugLogging", true);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        adapter = activity.adapter;
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the SDK answers and the
        // adapter's posted work arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached AdCallbacks since the last call. */
    private static List<String> reported() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FatApp")) {
            // Only lines starting with "on" are callback reports; any other FatApp line is
            // skipped.
            if (item.msg.startsWith("on")) {
                calls.add(item.msg);
            }
        }
        // Clearing makes each call return only what was logged since the previous call, so a test
        // can check step by step.
        ShadowLog.clear();
        return calls;
    }

    private IntentForResult started(int requestCode) {
        // Throws if nothing was started for result, which fails the test just as a wrong request
        // code does.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private void finish(IntentForResult started, int resultCode, Intent data) {
        // The result arrives through the activity's onActivityResult and so reaches both ad parts
        // of the adapter.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private static Intent video(String status) {
        return new Intent().putExtra("ENGAGEMENT_STATUS", status);
    }

    private static Intent interstitial(b_2 status) {
        return new Intent().putExtra("AD_STATUS", status);
    }

    private IntentForResult launchVideo() {
        // The video Intent is only started once the posted request answer is run by idle, and it
        // must carry request code 524545.
        adapter.launchRewardedVideo("gold", "high");
        idle();
        return started(524545);
    }

    @Test
    public void startsWithBannerViewAndContainerAndTearsThemDown() {
        start(false);
        FyberAdsAdapter.BannerController banner = adapter.banner;
        // After start the banner view is already placed inside its container.
        assertSame(banner.container, banner.bannerView.getParent());
        // destroy runs Lifecycle.onDestroy, and the adapter must then release both the container
        // and the view.
        controller.destroy();
        assertNull(banner.container);
        assertNull(banner.bannerView);
    }

    @Test
    public void rewardedVideoBecomesAvailable() {
        start(false);
        adapter.requestRewardedVideo();
        idle();
        // Network id 1, type 1 for the rewarded video (interstitial reports 2, banner 3),
        // available.
        assertEquals(Arrays.asList("onAvailabilityChanged:1:1:true"), reported());
    }

    @Test
    public void finishedVideoRewardsLocallyWithoutCurrencyServer() {
        start(false);
        finish(launchVideo(), Activity.RESULT_OK, video("CLOSE_FINISHED"));
        // Without a currency server a finished video grants 1.0 of the launch currency at once,
        // with a null transaction id, and then ends the request state.
        assertEquals(Arrays.asList("onCurrencyRequestState:true:false", "onCurrencyReceived:1.0:gold:null:false",
                "onAdFinished:true", "onCurrencyRequestState:false:true"), reported());
    }

    @Test
    public void finishedVideoAsksCurrencyServerAfterThreeSeconds() {
        start(true);
        finish(launchVideo(), Activity.RESULT_OK, video("CLOSE_FINISHED"));
        // With a currency server only the request state and the finish are reported; the currency
        // query itself is delayed.
        assertEquals(Arrays.asList("onCurrencyRequestState:true:false", "onAdFinished:true"), reported());
        // The credit is placed after the video but before the delayed query, so the query picks it
        // up.
        k.credit("gold", 5);
        // At 2999 ms nothing has been asked; one more millisecond reaches the 3000 ms delay, and
        // the query takes the 5 credited, with a random UUID (36 characters) as the transaction
        // id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(new ArrayList<String>(), reported());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        List<String> received = reported();
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).matches("onCurrencyReceived:5\\.0:gold:[-0-9a-f]{36}:false"));
    }

    @Test
    public void currencyQueryReportsServerAmount() {
        start(true);
        // The credit is placed first so the direct query takes all 2.0; the request state's second
        // flag is true here but false when a finished video starts the request.
        k.credit("gems", 2);
        adapter.requestRewardedVideoWithCurrency("gems");
        idle();
        List<String> calls = reported();
        assertEquals("onCurrencyRequestState:true:true", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).matches("onCurrencyReceived:2\\.0:gems:[-0-9a-f]{36}:false"));
    }

    @Test
    public void interstitialIsShownOnceAndFinishes() {
        start(false);
        adapter.requestInterstitial();
        idle();
        assertEquals(Arrays.asList("onAvailabilityChanged:1:2:true"), reported());
        assertTrue(adapter.isInterstitialReady());
        adapter.showInterstitial("high");
        IntentForResult ad = started(524546);
        // Showing uses up the ready interstitial, so readiness drops and the second show starts
        // nothing.
        assertFalse(adapter.isInterstitialReady());
        adapter.showInterstitial("high");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A close by the user with RESULT_OK is the only case that reports the interstitial as
        // finished.
        finish(ad, Activity.RESULT_OK, interstitial(b_2.ReasonUserClickedOnClose));
        assertEquals(Arrays.asList("onAdFinished:true"), reported());
    }

    @Test
    public void offerWallIsStarted() {
        start(false);
        adapter.requestOfferWall("high");
        idle();
        // The offer wall starts with its own request code and reports nothing to AdCallbacks.
        started(524544);
        assertEquals(new ArrayList<String>(), reported());
    }

    @Test
    public void bannerShowsAtEitherEdgeAndHides() {
        start(false);
        // Both fullscreen flags are set so the visibility copied onto the popup can be checked.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // false shows the banner at the bottom, as the atTop flag false in onBannerShown confirms.
        adapter.setBannerVisible(false);
        idle();
        assertEquals(Arrays.asList("onAvailabilityChanged:1:3:true", "onBannerShown:true:false:50"), reported());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertSame(adapter.banner.container, popup.getContentView());
        // the popup copies the activity's system UI visibility
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, popup.getContentView().getSystemUiVisibility());
        assertTrue(popup.isShowing());
        // Moving to the top first hides the bottom popup, reported with height 0, then loads again
        // and shows at the top.
        adapter.setBannerVisible(true);
        idle();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("onBannerShown:false:false:0", "onAvailabilityChanged:1:3:true",
                "onBannerShown:true:true:50"), reported());
        // Hiding reports height 0 with the edge the banner was last shown at.
        adapter.hideBanner();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(Arrays.asList("onBannerShown:false:true:0"), reported());
    }

    @Test
    public void bannerIsScaledWhenPhysicalHeightExceedsRealHeight() {
        // Set before start so the display already has the smaller real height when the banner is
        // sized.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(400);
        start(false);
        adapter.setBannerVisible(false);
        idle();
        // 50 * 400 / 470, rounded
        assertEquals(Arrays.asList("onAvailabilityChanged:1:3:true", "onBannerShown:true:false:43"), reported());
    }

    @Test
    public void requestErrorsAndNoFillReportNotAvailable() {
        start(false);
        adapter.launchRewardedVideo("gold", "high");
        // The callbacks are called directly, without idling; a failed video request during a
        // launch reports unfinished and then unavailable.
        adapter.rewardedVideo.videoCallback.a(g.ERROR);
        assertEquals(Arrays.asList("onAdFinished:false", "onAvailabilityChanged:1:1:false"), reported());
        adapter.interstitial.requestCallback.a(g.ERROR);
        assertEquals(Arrays.asList("onAvailabilityChanged:1:2:false"), reported());
        // A request error and a server error response both end the currency request with both
        // flags false.
        adapter.rewardedVideo.currencyCallback.a(g.ERROR);
        adapter.rewardedVideo.currencyCallback.a(new com.fyber.d.a_2());
        assertEquals(Arrays.asList("onCurrencyRequestState:false:false", "onCurrencyRequestState:false:false"), reported());

        // Idling here runs the launch's queued request answer so it is cleared before ads are
        // turned off.
        idle();
        ShadowLog.clear();
        // With no ads every requester answers with no fill for its format.
        com.fyber.g.e.hasAds = false;
        adapter.requestRewardedVideo();
        adapter.requestInterstitial();
        adapter.requestOfferWall("high");
        idle();
        // no launch was waiting, so the video reports no onAdFinished
        assertEquals(Arrays.asList("onAvailabilityChanged:1:1:false", "onAvailabilityChanged:1:2:false",
                "onAdFinished:false"), reported());
        // No fill leaves the interstitial not ready.
        assertFalse(adapter.isInterstitialReady());
    }

    @Test
    public void videoClosedOtherwiseThanFinished() {
        start(false);
        // An aborted close still counts as a finished ad but grants 0.0 locally; ERROR and a
        // canceled result both report unfinished and unavailable.
        finish(launchVideo(), Activity.RESULT_OK, video("CLOSE_ABORTED"));
        assertEquals(Arrays.asList("onAdFinished:true", "onCurrencyReceived:0.0:gold:null:false"), reported());
        finish(launchVideo(), Activity.RESULT_OK, video("ERROR"));
        assertEquals(Arrays.asList("onAdFinished:false", "onAvailabilityChanged:1:1:false"), reported());
        finish(launchVideo(), Activity.RESULT_CANCELED, video("CLOSE_FINISHED"));
        assertEquals(Arrays.asList("onAdFinished:false", "onAvailabilityChanged:1:1:false"), reported());

        // With a currency server an aborted video grants nothing locally and reports only the
        // finish.
        start(true);
        finish(launchVideo(), Activity.RESULT_OK, video("CLOSE_ABORTED"));
        assertEquals(Arrays.asList("onAdFinished:true"), reported());
    }

    @Test
    public void interstitialErrorAndCancelAfterLaunch() {
        start(false);
        // Before any request, showing starts nothing.
        adapter.showInterstitial("high");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        adapter.requestInterstitial();
        idle();
        adapter.showInterstitial("high");
        // ReasonError reports unfinished even with RESULT_OK, as a canceled result does below.
        finish(started(524546), Activity.RESULT_OK, interstitial(b_2.ReasonError));
        adapter.requestInterstitial();
        idle();
        adapter.showInterstitial("high");
        finish(started(524546), Activity.RESULT_CANCELED, interstitial(b_2.ReasonUserClickedOnClose));
        assertEquals(Arrays.asList("onAvailabilityChanged:1:2:true", "onAdFinished:false",
                "onAvailabilityChanged:1:2:true", "onAdFinished:false"), reported());
    }

    @Test
    public void bannerSecondShowWhileLoadingHideWhileLoadingAndLoadError() {
        start(false);
        adapter.setBannerVisible(false);
        // The second call comes before the first load has answered.
        adapter.setBannerVisible(true);
        idle();
        // the second show keeps the edge of the load in flight
        assertEquals(Arrays.asList("onAvailabilityChanged:1:3:true", "onBannerShown:true:false:50"), reported());
        adapter.hideBanner();
        reported();

        adapter.setBannerVisible(true);
        // Hiding before idle destroys the view, so its queued load answer never fires.
        adapter.hideBanner();
        idle();
        // hide destroys the view whose load was in flight, so the next show loads afresh
        assertEquals(Arrays.asList(), reported());
        adapter.setBannerVisible(true);
        idle();
        assertEquals(Arrays.asList("onAvailabilityChanged:1:3:true", "onBannerShown:true:true:50"), reported());
        adapter.hideBanner();
        reported();

        adapter.setBannerVisible(false);
        // The listener's failure is called directly while the load started by the show is still
        // queued; it reports unavailable at once.
        adapter.banner.adListener.a(null, "no fill");
        idle();
        // after the error the banner is hidden, so the stand-in's later answer shows nothing
        assertEquals(Arrays.asList("onAvailabilityChanged:1:3:false", "onAvailabilityChanged:1:3:true"), reported());
    }
}
