package com.welletec.fatapptrunk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.welletec.fatapptrunk.lifecycle.Lifecycle;

/**
 * The running activity's shared objects, set by the activity when it is created.
 */
public class AppGlobals {
    public static Activity activity;
    public static Context context;
    public static Handler mainHandler;
    public static Lifecycle lifecycle;
}
