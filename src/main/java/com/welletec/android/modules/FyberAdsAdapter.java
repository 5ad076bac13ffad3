/*
 * Connects an ad SDK to the AdNetwork interface, handing rewarded video, interstitials and banners
 * to three inner controllers that all report to one AdCallbacks listener. Each controller sends
 * requests with its own callback object, whose overrides update the controller's flags and report
 * availability tagged with the network id and ad type 1, 2 or 3. Rewarded video and interstitials
 * are shown by starting an activity for result with a fixed request code, and each controller's
 * onActivityResult checks its own code to decide whether the ad finished and whether currency is
 * granted. The banner controller builds its views when the activity is created and drives a
 * BannerPopupView through load, show and hide.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welletec.fatapptrunk.AppGlobals;
import com.welletec.fatapptrunk.lifecycle.LifecycleListener;
import com.fyber.g.k;

class FyberAdsAdapter implements AdNetwork {

    private final boolean loggingEnabled;
    private final AdCallbacks listener;
    final RewardedVideoController rewardedVideo = new RewardedVideoController();
    final InterstitialController interstitial = new InterstitialController();
    final BannerController banner = new BannerController();

    FyberAdsAdapter(AdCallbacks listener, boolean debugLogging) {
        this.listener = listener;
        this.loggingEnabled = debugLogging;
    }

    /**
     * Writes only when debug logging was enabled at construction.
     */
    void logDebug(String text) {
        if (loggingEnabled) {
            Log.i("FatApp", text);
        }
    }

    @Override
    public void onInitialised() {
    }

    @Override
    public void requestRewardedVideo() {
        rewardedVideo.requestRewardedVideo();
    }

    @Override
    public void requestInterstitial() {
        interstitial.requestInterstitial();
    }

    /**
     * Builds a new callback on each call: the override that receives an Intent starts it for
     * result, and the other two overrides report the ad as not finished.
     */
    @Override
    public void requestOfferWall(String priority) {
        com.fyber.g.e
                .a(new com.fyber.g.f() {
                    @Override
                    public void a(com.fyber.g.g error) {
                        logDebug("AdFramework-Fyber:OfferWall:onRequestError:" + error);
                        listener.onAdFinished(false);
                    }

                    @Override
                    public void a(Intent intent) {
                        AppGlobals.activity.startActivityForResult(intent, 524544);
                    }

                    @Override
                    public void a(com.fyber.ads.b_2 adFormat) {
                        listener.onAdFinished(false);
                    }
                })
                .a(AppGlobals.context);
    }

    @Override
    public void launchRewardedVideo(String currencyID, String priority) {
        // The currency id is stored on the listener before launching, because the reward path in
        // RewardedVideoController.onActivityResult reads listener.currencyId when the video
        // closes.
        listener.currencyId = currencyID;
        rewardedVideo.launchRewardedVideo(priority);
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitial.isReady();
    }

    @Override
    public void showInterstitial(String priority) {
        interstitial.showInterstitial();
    }

    @Override
    public void requestRewardedVideoWithCurrency(String currencyID) {
        rewardedVideo.requestRewardedVideoWithCurrency(currencyID);
    }

    @Override
    public void onEventStart(int event) {
    }

    @Override
    public void onEventEnd(int event) {
    }

    void setBannerVisible(boolean atTop) {
        banner.show(atTop);
    }

    void hideBanner() {
        banner.hide();
    }

    /**
     * requestInFlight is true from sending a request until its callback; launchPending makes the
     * next Intent callback start the video instead of only reporting availability; currencyMode
     * and currencyRequestPending decide how a currency response is reported.
     */
    class RewardedVideoController {
        boolean requestInFlight;
        boolean launchPending;
        boolean currencyMode;
        boolean currencyRequestPending;

        /**
         * Every override clears requestInFlight. Both failure overrides report the ad as not
         * finished only when a launch was waiting, and always report type 1 as unavailable.
         */
        final com.fyber.g.f videoCallback = new com.fyber.g.f() {
            @Override
            public void a(com.fyber.g.g error) {
                requestInFlight = false;
                logDebug("AdFramework-Fyber:RewardedVideo:onRequestError:" + error);
                if (launchPending) {
                    listener.onAdFinished(false);
                }
                listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 1, false);
            }

            @Override
            public void a(Intent intent) {
                requestInFlight = false;
                if (launchPending) {
                    // The request code here is the one onActivityResult below checks for.
                    AppGlobals.activity.startActivityForResult(intent, 524545);
                } else {
                    listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 1, true);
                }
            }

            @Override
            public void a(com.fyber.ads.b_2 adFormat) {
                requestInFlight = false;
                if (launchPending) {
                    listener.onAdFinished(false);
                }
                listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 1, false);
            }

        };

        final com.fyber.g.j currencyCallback = new com.fyber.g.j() {
            @Override
            public void a(com.fyber.g.g error) {
                logDebug("AdFramework-Fyber:VirtualCurrency:onRequestError:" + error);
                listener.onCurrencyRequestState(false, currencyMode);
            }

            @Override
            public void a(com.fyber.d.b_2 response) {
                // With currencyMode set and no query pending, the response only ends the request
                // state; otherwise its values are forwarded as received currency. The pending flag
                // is cleared in both cases.
                if (currencyMode && !currencyRequestPending) {
                    listener.onCurrencyRequestState(false, true);
                } else {
                    listener.onCurrencyReceived(response.a(), response.c(), response.b(), false);
                }

                currencyRequestPending = false;
            }

            @Override
            public void a(com.fyber.d.a_2 errorResponse) {
                listener.onCurrencyRequestState(false, currencyMode);
            }
        };

        /**
         * Clearing launchPending makes this an availability check, so a successful answer reports
         * type 1 available instead of starting the video.
         */
        void requestRewardedVideo() {
            launchPending = false;
            requestInFlight = true;
            logDebug("AdFramework-Fyber:requestAvailability:RewardedVideo request");
            com.fyber.g.i.a(videoCallback).a(AppGlobals.context);
        }

        /**
         * When a request is already in flight, only launchPending is set and that request's answer
         * starts the video. Example: requestRewardedVideo followed by launchRewardedVideo before
         * the answer sends one request, and its Intent callback starts the video.
         */
        void launchRewardedVideo(String priority) {
            launchPending = true;
            if (!requestInFlight) {
                logDebug("AdFramework-Fyber:launchRewardedVideoWithCurrency:RewardedVideo request");
                com.fyber.g.i.a(videoCallback).a(AppGlobals.context);
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            logDebug("AdFramework-Fyber:RewardedVideo:onActivityResult:code " + resultCode);

            if (requestCode == 524545) {
                if (resultCode == Activity.RESULT_OK) {
                    String status = data.getStringExtra("ENGAGEMENT_STATUS");
                    logDebug("AdFramework-Fyber:RewardedVideo:onActivityResult:" + status);
                    // A finished video grants the reward. Without a currency server one unit is
                    // reported at once, between request-state calls. With a server the ad is
                    // reported finished now, and the currency query runs 3000 ms later on the main
                    // handler.
                    if (status.equals("CLOSE_FINISHED")) {
                        currencyMode = false;
                        currencyRequestPending = false;
                        if (!listener.usesCurrencyServer()) {
                            listener.onCurrencyRequestState(true, false);
                            listener.onCurrencyReceived(1.0, listener.currencyId, null, false);
                            listener.onAdFinished(true);
                            listener.onCurrencyRequestState(false, true);
                        } else {
                            listener.onCurrencyRequestState(true, false);
                            listener.onAdFinished(true);

                            // Copied into a final local so the delayed query uses the id current
                            // at close time, even if listener.currencyId changes within the 3000
                            // ms.
                            final String currency = listener.currencyId;
                            AppGlobals.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    k requester = k.a(currencyCallback);
                                    if (currency != null) {
                                        requester = requester.b(currency);
                                    }
                                    requester.a(AppGlobals.context);
                                }
                            }, 3000);
                        }
                    } else if (status.equals("CLOSE_ABORTED")) {
                        // An aborted video still counts as finished; without a currency server
                        // zero units are reported.
                        listener.onAdFinished(true);
                        if (!listener.usesCurrencyServer()) {
                            listener.onCurrencyReceived(0.0, listener.currencyId, null, false);
                        }
                    } else {
                        // Any other status, like a result that is not OK below, counts as a
                        // failure and marks type 1 unavailable.
                        listener.onAdFinished(false);
                        listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 1, false);
                    }
                } else {
                    listener.onAdFinished(false);
                    listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 1, false);
                }
            }
        }

        /**
         * The pending flag and request state are set before the query is sent; a null id skips the
         * b call on the requester.
         */
        public void requestRewardedVideoWithCurrency(String currencyID) {
            currencyRequestPending = true;
            listener.onCurrencyRequestState(true, true);
            k requester = k.a(currencyCallback);
            if (currencyID != null) {
                requester = requester.b(currencyID);
            }
            requester.a(AppGlobals.context);
        }

    }

    /**
     * adIntent holds the intent from the last successful request and is what isReady reports.
     * launched records that showInterstitial was called since the last request.
     */
    class InterstitialController {
        Intent adIntent;
        boolean launched;

        final com.fyber.g.f requestCallback = new com.fyber.g.f() {
            @Override
            public void a(com.fyber.g.g error) {
                logDebug("AdFramework-Fyber:Interstitial:onRequestError:" + error);
                adIntent = null;
                listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 2, false);
            }

            @Override
            public void a(Intent intent) {
                // Availability follows whether the delivered intent is non-null.
                adIntent = intent;
                listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 2, adIntent != null);
            }

            @Override
            public void a(com.fyber.ads.b_2 adFormat) {
                adIntent = null;
                listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 2, false);
            }
        };

        void requestInterstitial() {
            // Clearing adIntent first makes isReady false until this request's callback delivers
            // an intent.
            adIntent = null;
            launched = false;
            logDebug("AdFramework-Fyber:requestInterstitial:Interstitial request");

            com.fyber.g.d_2.a(requestCallback).a(AppGlobals.context);
        }

        void showInterstitial() {
            // The intent is taken and cleared, so each loaded ad is started at most once. With
            // nothing loaded, the call only sets launched.
            Intent readyIntent = adIntent;
            adIntent = null;
            launched = true;
            if (readyIntent != null) {
                AppGlobals.activity.startActivityForResult(readyIntent, 524546);
            }
        }

        boolean isReady() {
            return adIntent != null;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            logDebug("AdFramework-Fyber:Interstitial:onActivityResult:code " + resultCode);

            if (requestCode == 524546) {
                if (resultCode == Activity.RESULT_OK) {
                    com.fyber.ads.interstitials.b_2 adStatus = (com.fyber.ads.interstitials.b_2) data.getSerializableExtra("AD_STATUS");
                    logDebug("AdFramework-Fyber:Interstitial:onActivityResult:" + adStatus);

                    // An error status reports failure only when showInterstitial was called since
                    // the last request; any other status counts as finished.
                    if (adStatus.equals(com.fyber.ads.interstitials.b_2.ReasonError)) {
                        if (launched) {
                            listener.onAdFinished(false);
                        }
                    } else {
                        listener.onAdFinished(true);
                    }
                } else {
                    listener.onAdFinished(false);
                }
            }
        }
    }

    /**
     * state tracks the controller's own step, loading tracks an SDK load still outstanding, and
     * loadedAd holds a loaded ad until it is attached. visibleRequested keeps the caller's latest
     * show or hide, so a load that completes after a hide is discarded.
     */
    class BannerController {
        BannerPopupView container;
        com.fyber.ads.a.c_2 bannerView;
        boolean atTop;
        com.fyber.ads.a.a_2 loadedAd;
        boolean loading;
        boolean visibleRequested;

        private final int STATE_HIDDEN = 0;
        private final int STATE_LOADING = 1;
        private final int STATE_SHOWING = 2;
        private int state = STATE_HIDDEN;

        /**
         * The two handled overrides clear loading, record the ad (null on error), report type 3
         * availability and let advance() act on the result; the other two overrides do nothing.
         */
        final com.fyber.ads.a.b_2 adListener = new com.fyber.ads.a.b_2() {
            @Override
            public void a(com.fyber.ads.a.a_2 ad) {
                loading = false;
                loadedAd = ad;
                listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 3, loadedAd != null);
                advance();
            }

            @Override
            public void a(com.fyber.ads.a.a_2 ad, String reason) {
                logDebug("AdFramework-Fyber:Banner:onAdError:" + reason);
                loading = false;
                loadedAd = null;
                listener.onAvailabilityChanged(AdCallbacks.FYBER_NETWORK_ID, 3, false);
                advance();
            }

            @Override
            public void b(com.fyber.ads.a.a_2 ad) {
            }

            @Override
            public void c(com.fyber.ads.a.a_2 ad) {
            }
        };

        /**
         * Example: a banner showing at the bottom, then show(true). The state is showing with a
         * different edge, so reloadBanner(false) tears it down and sets hidden, then the new edge
         * is stored and a banner requested. The same edge while showing, or any edge while
         * loading, just returns.
         */
        void show(boolean atTop) {
            visibleRequested = true;
            if (state == STATE_SHOWING && this.atTop != atTop) {
                // position changed: take down the current banner first
                reloadBanner(false);
            }
            if (state != STATE_HIDDEN) {
                //already queued
                return;
            }
            this.atTop = atTop;
            requestBanner();
        }

        /**
         * reloadBanner(true) replaces the banner view even when nothing is showing, and leaves the
         * state hidden.
         */
        void hide() {
            visibleRequested = false;
            reloadBanner(true);
        }


        /**
         * Called by BannerPopupView when its popup appears or is dismissed: on show with the
         * scaled height, on hide with 0.
         */
        void notifyBannerShown(boolean shown, boolean atTop, int height) {
            listener.onBannerShown(shown, atTop, height);
        }


        /**
         * bannerView and container exist only between the onCreate and onDestroy of the listener
         * registered here; show, hide and the ad callbacks use both, so they rely on onCreate
         * having run.
         */
        BannerController() {
            // create and tear down the banner views along with the activity lifecycle
            AppGlobals.lifecycle.addListener(new LifecycleListener() {
                @Override
                public void onCreate(Bundle savedInstanceState) {
                    Activity activity = AppGlobals.activity;
                    bannerView = BannerViewBuilder.forActivity(activity).build(adListener);
                    container = new BannerPopupView(activity, BannerController.this);
                    container.addView(bannerView);
                }

                @Override
                public void onDestroy() {
                    bannerView.b();
                    loadedAd = null;
                    // dismissPermanently hides the popup without touching the content root before
                    // the references are dropped.
                    container.dismissPermanently();
                    container = null;
                    bannerView = null;
                }
            });
        }

        /**
         * Acts only while loading. An ad that arrives while hidden stays in loadedAd, and the next
         * requestBanner attaches it without a new load.
         */
        private void advance() {
            if (state != STATE_LOADING) {
                return;
            }
            if (loadedAd == null) { // ad load fail
                state = STATE_HIDDEN;
                return;
            }
            if (visibleRequested) { // ad load success and still visible: attach popup
                attachBanner();
            } else { // ad load success but no longer visible: discard the banner view
                reloadBanner(true);
            }
        }

        /**
         * Three cases: a load is outstanding, so advance() attaches when it answers; no ad is
         * held, so a load starts; an ad is held, so it is attached at once.
         */
        private void requestBanner() {
            state = STATE_LOADING;
            if (loading) {
                // already loading
            } else if (loadedAd == null) {
                loading = true;
                bannerView.a();
            } else {
                attachBanner();
            }
        }

        private void attachBanner() {
            state = STATE_SHOWING;
            container.show(atTop);
            // Cleared once attached, so the next request after a hide loads a fresh ad.
            loadedAd = null;
        }

        private void reloadBanner(boolean reattach) {
            // reattach forces the teardown even when no banner is showing. The old view is removed
            // from the container and b() is called on it, then a new view built with the same
            // listener takes its place, so a later show starts from a fresh view.
            if (state == STATE_SHOWING || reattach) {
                container.hide();
                container.removeView(bannerView);
                bannerView.b();
                // A load in flight on the destroyed view never answers.
                loading = false;
                bannerView = BannerViewBuilder.forActivity(AppGlobals.activity).build(adListener);
                container.addView(bannerView);
            }
            state = STATE_HIDDEN;
        }
    }

}
