// Stand-in for the ad SDK's ad requests (the real SDK is an ad service, not rebuilt here):
// every request is answered on the main thread with an Intent for an ad of its format, or with
// no fill while the stand-in ad server has no ads.
package com.fyber.g;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class Requester {
    /** Whether the stand-in ad server has ads to give; only a test sets it. */
    public static boolean hasAds = true;

    private final f callback;
    private final com.fyber.ads.b_2 format;

    Requester(f callback, com.fyber.ads.b_2 format) {
        this.callback = callback;
        this.format = format;
    }

    public void a(Context context) {
        final Intent intent = hasAds ? new Intent("com.fyber.ads." + format).setPackage(context.getPackageName()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    callback.a(intent);
                } else {
                    callback.a(format);
                }
            }
        });
    }
}
