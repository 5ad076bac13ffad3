/*
 * Sets the shared globals, builds the ad adapter from the launching Intent's extras, then passes
 * lifecycle events and activity results on to them. The Lifecycle is created before the adapter,
 * but its onCreate runs only after, so any listener added while the adapter is built still gets
 * that onCreate.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.welletec.fatapptrunk.AppGlobals;
import com.welletec.fatapptrunk.lifecycle.Lifecycle;

/**
 * The start: sets the app globals, creates the ad adapter and tells it of the lifecycle. The
 * launching Intent's boolean extras "currencyServer" and "debugLogging" are its settings.
 */
public class MainActivity extends Activity {
    FyberAdsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobals.activity = this;
        AppGlobals.context = getApplicationContext();
        AppGlobals.mainHandler = new Handler(Looper.getMainLooper());
        AppGlobals.lifecycle = new Lifecycle();
        Intent intent = getIntent();
        // Both extras default to false when the Intent lacks them.
        adapter = new FyberAdsAdapter(new AdCallbacks(intent.getBooleanExtra("currencyServer", false)),
                intent.getBooleanExtra("debugLogging", false));
        AppGlobals.lifecycle.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Listeners are told before super.onDestroy runs.
        AppGlobals.lifecycle.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the rewarded video and the interstitial parts of the adapter,
        // whatever its request code.
        adapter.rewardedVideo.onActivityResult(requestCode, resultCode, data);
        adapter.interstitial.onActivityResult(requestCode, resultCode, data);
    }
}
