// Stand-in for the ad SDK's interstitial close reason (the real SDK is an ad service, not rebuilt here).
package com.fyber.ads.interstitials;

public enum b_2 {
    ReasonUserClickedOnClose, ReasonError
}
