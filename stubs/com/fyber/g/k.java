// Stand-in for the ad SDK's virtual currency requester and its currency server (the real SDK is an
// ad service, not rebuilt here). The ledger holds what the server credited to each currency;
// crediting is the ad server's part after a finished video, done here only by a test's own call.
package com.fyber.g;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class k {
    private static final Map<String, Double> ledger = new HashMap<String, Double>();

    private final j callback;
    private String currencyId;

    private k(j callback) {
        this.callback = callback;
    }

    public static k a(j callback) {
        return new k(callback);
    }

    public static synchronized void credit(String currencyId, double amount) {
        Double held = ledger.get(currencyId);
        ledger.put(currencyId, (held == null ? 0.0 : held) + amount);
    }

    private static synchronized double takeCredit(String currencyId) {
        Double held = ledger.remove(currencyId);
        return held == null ? 0.0 : held;
    }

    public k b(String currencyId) {
        this.currencyId = currencyId;
        return this;
    }

    /** Answers with the amount credited to the currency since the last query. */
    public void a(Context context) {
        final com.fyber.d.b_2 response = new com.fyber.d.b_2(takeCredit(currencyId), UUID.randomUUID().toString(), currencyId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(response);
            }
        });
    }
}
