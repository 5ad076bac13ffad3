// Stand-in for the ad SDK's request error (the real SDK is an ad service, not rebuilt here).
package com.fyber.g;

public enum g {
    ERROR
}
