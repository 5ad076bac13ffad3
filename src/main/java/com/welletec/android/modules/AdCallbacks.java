package com.welletec.android.modules;

import android.util.Log;

/**
 * Receives every ad result from the adapter and reports it to the log under "FatApp".
 */
public class AdCallbacks {
    public static final int FYBER_NETWORK_ID = 1;

    /** The currency of the rewarded video being played. */
    public String currencyId;

    private final boolean currencyServer;

    public AdCallbacks(boolean currencyServer) {
        this.currencyServer = currencyServer;
    }

    /** Whether rewards come from the currency server instead of being granted locally. */
    public boolean usesCurrencyServer() {
        return currencyServer;
    }

    public void onAdFinished(boolean finished) {
        Log.i("FatApp", "onAdFinished:" + finished);
    }

    public void onAvailabilityChanged(int networkId, int type, boolean available) {
        Log.i("FatApp", "onAvailabilityChanged:" + networkId + ":" + type + ":" + available);
    }

    public void onCurrencyRequestState(boolean requesting, boolean currencyMode) {
        Log.i("FatApp", "onCurrencyRequestState:" + requesting + ":" + currencyMode);
    }

    public void onCurrencyReceived(double amount, String currencyId, String transactionId, boolean failed) {
        Log.i("FatApp", "onCurrencyReceived:" + amount + ":" + currencyId + ":" + transactionId + ":" + failed);
    }

    public void onBannerShown(boolean shown, boolean atTop, int height) {
        Log.i("FatApp", "onBannerShown:" + shown + ":" + atTop + ":" + height);
    }
}
