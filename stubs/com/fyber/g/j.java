// Stand-in for the ad SDK's virtual currency callback (the real SDK is an ad service, not rebuilt here).
package com.fyber.g;

public interface j {
    /** The request failed. */
    void a(g error);

    /** The currency server answered. */
    void a(com.fyber.d.b_2 response);

    /** The currency server answered with an error. */
    void a(com.fyber.d.a_2 errorResponse);
}
