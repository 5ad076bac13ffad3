// Stand-in for the ad SDK's banner view (the real SDK is an ad service, not rebuilt here): a
// banner-sized plain solid-colour placeholder whose load always succeeds.
package com.fyber.ads.a;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class c_2 extends View {
    private final b_2 listener;
    private boolean destroyed;

    public c_2(Context context, b_2 listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
        setBackgroundColor(Color.rgb(255, 160, 0));
    }

    /** Loads a banner and answers the listener on the main thread, unless destroyed by then. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.a(new a_2());
                }
            }
        });
    }

    /** Destroys the banner: a load in flight answers nothing. */
    public void b() {
        destroyed = true;
    }
}
