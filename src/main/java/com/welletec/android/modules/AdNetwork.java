package com.welletec.android.modules;

/**
 * The app's ad requests, as an ad network adapter takes them.
 */
public interface AdNetwork {
    void onInitialised();

    void requestRewardedVideo();

    void requestInterstitial();

    void requestOfferWall(String priority);

    void launchRewardedVideo(String currencyID, String priority);

    boolean isInterstitialReady();

    void showInterstitial(String priority);

    void requestRewardedVideoWithCurrency(String currencyID);

    void onEventStart(int event);

    void onEventEnd(int event);
}
