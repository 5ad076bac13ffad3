/*
 * Callback pair that Lifecycle calls on activity create and destroy.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.os.Bundle;

public interface LifecycleListener {
    void onCreate(Bundle savedInstanceState);

    void onDestroy();
}
