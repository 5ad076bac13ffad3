// Stand-in for the ad SDK's loaded banner ad (the real SDK is an ad service, not rebuilt here).
package com.fyber.ads.a;

public class a_2 {
}
