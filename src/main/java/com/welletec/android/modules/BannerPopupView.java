/*
 * Shows a banner in a PopupWindow at the top or bottom edge of the current activity. show() first
 * adds the view to the activity's content root so that it gets measured. The first onLayout after
 * that posts a task, and placeInPopup() then moves the view into a popup, scaling it when the real
 * display is shorter than the height derived from the display mode. state moves from idle through
 * pending add and awaiting layout to shown, and hide() returns it to idle from any of these.
 */
package com.welletec.android.modules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.welletec.fatapptrunk.AppGlobals;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("ViewConstructor")
class BannerPopupView extends FrameLayout {

    private final int STATE_IDLE = 0;
    private final int STATE_PENDING_ADD = 1;
    private final int STATE_AWAITING_LAYOUT = 2;
    private final int STATE_SHOWN = 3;

    /**
     * Each later step acts only in the state the step before it set, so a hide() in between turns
     * the remaining steps into no-ops.
     */
    private int state = STATE_IDLE;
    private PopupWindow popup;
    private final FyberAdsAdapter.BannerController listener;
    private final Runnable layoutTask;
    private boolean atTop;
    /**
     * Set only by dismissPermanently; after that hide() never touches the content root.
     */
    private boolean detached;

    public BannerPopupView(Context context, FyberAdsAdapter.BannerController listener) {
        super(context);
        this.listener = listener;
        this.layoutTask = newLayoutRunnable(this); // the task only holds a weak reference to this view
    }

    /**
     * Ignored unless idle, so repeated calls while a banner is pending or shown do nothing.
     */
    public void show(boolean atTop) {
        if (state != STATE_IDLE) {
            return;
        }
        state = STATE_PENDING_ADD;

        this.atTop = atTop;
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (atTop ? Gravity.TOP : Gravity.BOTTOM)));
        getContentRoot().addView(this);
    }

    /**
     * Only a shown banner has a popup to dismiss, and only then is the listener told, with height
     * 0; in the two pending states the view is still in the content root and is removed from there
     * instead.
     */
    public void hide() {
        if (state == STATE_SHOWN ) {
            popup.dismiss();
            popup = null;

            listener.notifyBannerShown(false, atTop, 0);
        } else if (state != STATE_IDLE && !detached ) {
            getContentRoot().removeView(this);
        }

        state = STATE_IDLE;
    }
    /**
     * detached is set before hide() so a pending view is not removed from the content root, while
     * a shown popup is still dismissed.
     */
    public void dismissPermanently() {
        detached = true;
        hide();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout after show() schedules the move; layouts in any other state only
        // lay out children.
        if (state != STATE_PENDING_ADD) return;
        state = STATE_AWAITING_LAYOUT;
        // move the view into a popup once layout has finished, via the main thread handler
        AppGlobals.mainHandler.post(layoutTask);
    }

    /**
     * Static, so the anonymous Runnable holds no implicit reference to the view; a view collected
     * before the task runs is skipped.
     */
    private static Runnable newLayoutRunnable(final BannerPopupView view) {
        final WeakReference<BannerPopupView> ref = new WeakReference<BannerPopupView>(view);
        return new Runnable() {
            @Override
            public void run() {
                BannerPopupView bannerPopup = ref.get();
                if (bannerPopup != null) bannerPopup.placeInPopup();
            }
        };
    }

    private void placeInPopup() {
        // Returns when hide() ran after the task was posted.
        if (state != STATE_AWAITING_LAYOUT) return;
        final Display display = AppGlobals.activity.getWindow().getWindowManager().getDefaultDisplay();

        final ViewGroup contentRoot = getContentRoot();
        // The view must leave the content root before the popup takes it, since a view can have
        // only one parent.
        contentRoot.removeView(this);

        int bannerWidth = getWidth();
        int screenWidth = bannerWidth;
        int bannerHeight = getHeight();
        boolean haveMatrix = false;
        float scale = 1.0f;
        float verticalTranslation = 0.0f;
        float verticalGap = 0.0f;

        final Point displaySize = new Point();
        // Display.getMode exists only from API 23; on older systems the NoSuchMethodError caught
        // below leaves the banner unscaled.
        try {
            final Display.Mode mode = display.getMode();

            screenWidth = mode.getPhysicalWidth();
            int screenHeight = mode.getPhysicalHeight();

            // Only adjust the sizing when the display is taller than it is wide.
            if (screenHeight > screenWidth) {

                // Any reflection failure below only logs, leaving screenHeight at the physical
                // height.
                try {
                    final Class<?> displayInfoClass = Class.forName("android.view.DisplayInfo");
                    final Object displayInfo = displayInfoClass.newInstance();
                    final Method getDisplayInfo = Display.class.getDeclaredMethod("getDisplayInfo", displayInfoClass);
                    getDisplayInfo.invoke(display, displayInfo);

                    final Field largestNominalAppWidth = displayInfoClass.getDeclaredField("largestNominalAppWidth");
                    final Field largestNominalAppHeight = displayInfoClass.getDeclaredField("largestNominalAppHeight");
                    largestNominalAppWidth.setAccessible(true);
                    largestNominalAppHeight.setAccessible(true);
                    final int nominalAppWidth = largestNominalAppWidth.getInt(displayInfo);
                    final int nominalAppHeight = largestNominalAppHeight.getInt(displayInfo);

                    // use the larger of the two nominal sizes, capped at the physical height
                    final int nominalSize = Math.max(nominalAppWidth, nominalAppHeight);
                    // This can only lower screenHeight: nominal sizes 1440 by 2392 against a
                    // physical height of 2560 give 2392.
                    if (nominalSize < screenHeight) {
                        screenHeight = nominalSize;
                    }
                } catch (NoSuchFieldException e) {
                    Log.d("BANNERSIZE", "Could not find largestNominalAppWidth/Height");
                } catch (NoSuchMethodException e) {
                    Log.d("BANNERSIZE", "Could not find GetDisplayInfo");
                } catch (ClassNotFoundException e) {
                    Log.d("BANNERSIZE", "Could not find android.view.DisplayInfo class");
                } catch (ExceptionInInitializerError e) {
                    Log.d("BANNERSIZE", "Failed to initialise android.view.DisplayInfo class");
                } catch (InstantiationException e) {
                    Log.d("BANNERSIZE", "Instantiation error");
                } catch (IllegalAccessException e) {
                    Log.d("BANNERSIZE", "Illegal access error");
                } catch (IllegalArgumentException e) {
                    Log.d("BANNERSIZE", "Illegal argument error");
                } catch (Exception e) {
                    Log.d("BANNERSIZE", "Something didn't work");
                }

                // getRealSize needs API 17; older releases fall back to getSize.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealSize(displaySize);
                } else {
                    display.getSize(displaySize);
                }

                // Example: screenHeight 2560, displaySize.y 2392, bannerHeight 150 gives scale
                // 0.934375, unscaledGap 168 and verticalGap about 4.92. For a bottom banner,
                // verticalTranslation is about 168 - 9.84 = 158.16.
                if (screenHeight > displaySize.y) {
                    haveMatrix = true;
                    scale = (float) displaySize.y / screenHeight;

                    float unscaledGap = (screenHeight - displaySize.y);
                    // With the default pivot at the view's centre, scaling leaves the banner
                    // verticalGap below its top edge, and the later translation by -verticalGap
                    // lifts it back to the top.
                    verticalGap = 0.5f * (bannerHeight - (bannerHeight * scale));

                    if (atTop) {
                        verticalTranslation = 0.0f;
                    } else {
                        verticalTranslation = unscaledGap - 2.0f * verticalGap;
                    }
                }
            }
            
        } catch (NoSuchMethodError e) {
            Log.d("BANNERSIZE", "Failed to query display mode.");
            verticalTranslation = 0.0f;
            haveMatrix = false;
        }

        // The popup is taller than the banner by verticalTranslation, which is zero for a top
        // banner and when no scaling applies.
        popup = new PopupWindow(this,
                bannerWidth,
                bannerHeight + (int) verticalTranslation);

        // The popup content gets the same system UI visibility flags as the activity's decor view.
        popup.getContentView().setSystemUiVisibility(AppGlobals.activity.getWindow().getDecorView().getSystemUiVisibility());

        com.google.b.a.a_2.a(popup, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        // The x offset is zero or negative, centring the banner against the physical width: a
        // banner 1080 wide on a 1440 physical width gives (1080 - 1440) / 2 = -180.
        popup.showAtLocation(contentRoot,
                atTop ? Gravity.TOP : Gravity.BOTTOM,
                (bannerWidth - screenWidth) / 2, 0);
        // Scale is applied after the popup is shown, and the reported height is the scaled height
        // rounded: 150 * 0.934375 + 0.5 gives 140.
        if (haveMatrix) {
            popup.getContentView().setScaleX(scale);
            popup.getContentView().setScaleY(scale);
            popup.getContentView().setTranslationY(-verticalGap);
            bannerHeight = (int) (bannerHeight * scale + 0.5f);
        }

        state = STATE_SHOWN;
        listener.notifyBannerShown(true, atTop, bannerHeight);
    }

    /**
     * Looks up the content root of AppGlobals.activity on every call, so it follows whichever
     * activity is current.
     */
    private ViewGroup getContentRoot() {
        return AppGlobals.activity.getWindow().findViewById(android.R.id.content);
    }
}
