/*
 * Keeps listeners in the order they were added and calls each of them, in that order, when the
 * activity's onCreate or onDestroy is passed on.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered listener of the activity's onCreate and onDestroy.
 */
public class Lifecycle {
    /**
     * Duplicates are kept, so a listener added twice is told twice; a listener added after
     * onCreate has run misses it.
     */
    private final List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void onCreate(Bundle savedInstanceState) {
        for (LifecycleListener listener : listeners) {
            listener.onCreate(savedInstanceState);
        }
    }

    public void onDestroy() {
        for (LifecycleListener listener : listeners) {
            listener.onDestroy();
        }
    }
}
