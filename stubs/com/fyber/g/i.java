// Stand-in for the ad SDK's rewarded video requester (the real SDK is an ad service, not rebuilt here).
package com.fyber.g;

public class i extends Requester {
    private i(f callback) {
        super(callback, com.fyber.ads.b_2.REWARDED_VIDEO);
    }

    public static i a(f callback) {
        return new i(callback);
    }
}
