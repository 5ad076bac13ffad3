// Stand-in for the ad SDK's currency error response (the real SDK is an ad service, not rebuilt here).
package com.fyber.d;

public class a_2 {
}
