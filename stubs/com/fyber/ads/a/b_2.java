// Stand-in for the ad SDK's banner listener (the real SDK is an ad service, not rebuilt here).
package com.fyber.ads.a;

public interface b_2 {
    /** A banner ad has loaded. */
    void a(a_2 ad);

    /** The banner could not be loaded. */
    void a(a_2 ad, String reason);

    void b(a_2 ad);

    void c(a_2 ad);
}
