// Stand-in for the ad SDK's interstitial requester (the real SDK is an ad service, not rebuilt here).
package com.fyber.g;

public class d_2 extends Requester {
    private d_2(f callback) {
        super(callback, com.fyber.ads.b_2.INTERSTITIAL);
    }

    public static d_2 a(f callback) {
        return new d_2(callback);
    }
}
