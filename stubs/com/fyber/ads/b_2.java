// Stand-in for the ad SDK's ad format (the real SDK is an ad service, not rebuilt here).
package com.fyber.ads;

public enum b_2 {
    OFFER_WALL, REWARDED_VIDEO, INTERSTITIAL
}
