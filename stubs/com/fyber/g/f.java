// Stand-in for the ad SDK's ad request callback (the real SDK is an ad service, not rebuilt here).
package com.fyber.g;

import android.content.Intent;

public interface f {
    /** The request failed. */
    void a(g error);

    /** An ad is ready: the Intent starts it. */
    void a(Intent intent);

    /** No ad of this format is to be had. */
    void a(com.fyber.ads.b_2 adFormat);
}
