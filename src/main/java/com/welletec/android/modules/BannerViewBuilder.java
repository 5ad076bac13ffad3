/*
 * Holds an activity and builds the SDK banner view from it with the caller's listener; each build
 * call makes a new view.
 */
package com.welletec.android.modules;

import android.app.Activity;

/**
 * Builds the ad SDK's banner view for an activity.
 */
class BannerViewBuilder {
    private final Activity activity;

    private BannerViewBuilder(Activity activity) {
        this.activity = activity;
    }

    static BannerViewBuilder forActivity(Activity activity) {
        return new BannerViewBuilder(activity);
    }

    com.fyber.ads.a.c_2 build(com.fyber.ads.a.b_2 listener) {
        return new com.fyber.ads.a.c_2(activity, listener);
    }
}
