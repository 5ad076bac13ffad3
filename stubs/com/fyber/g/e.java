// Stand-in for the ad SDK's offer wall requester (the real SDK is an ad service, not rebuilt here).
package com.fyber.g;

public class e extends Requester {
    private e(f callback) {
        super(callback, com.fyber.ads.b_2.OFFER_WALL);
    }

    public static e a(f callback) {
        return new e(callback);
    }
}
