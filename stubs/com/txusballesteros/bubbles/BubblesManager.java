/*
 * Working replacement for the floating-bubbles library, which is not served. Each bubble is an
 * overlay window; while one is dragged, the trash view (made from the trash layout) shows at the
 * bottom of the screen, and a bubble let go over it is removed. Every removal tells the bubble's
 * remove listener, posted to the main looper, so after removeBubble has returned.
 */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class BubblesManager {

    private final Context context;
    private int trashLayout;
    private WindowManager windowManager;
    private View trashView;

    private BubblesManager(Context context) {
        this.context = context;
    }

    public void initialize() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        trashView = LayoutInflater.from(context).inflate(trashLayout, null);
    }

    private static WindowManager.LayoutParams overlayParams(int gravity, int x, int y) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        return params;
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        bubble.setManager(this);
        windowManager.addView(bubble, overlayParams(Gravity.TOP | Gravity.START, x, y));
    }

    public void removeBubble(final BubbleLayout bubble) {
        if (bubble.getParent() != null) {
            windowManager.removeViewImmediate(bubble);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bubble.notifyRemoved();
            }
        });
    }

    void moveBubble(BubbleLayout bubble, int x, int y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        params.x = x;
        params.y = y;
        windowManager.updateViewLayout(bubble, params);
        if (trashView.getParent() == null) {
            windowManager.addView(trashView, overlayParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0));
        }
    }

    /**
     * Ends a drag: hides the trash and removes the bubble when the finger is over the trash.
     */
    void releaseBubble(BubbleLayout bubble, int rawX, int rawY) {
        if (trashView.getParent() == null) return;
        int[] location = new int[2];
        trashView.getLocationOnScreen(location);
        Rect trash = new Rect(location[0], location[1],
                location[0] + trashView.getWidth(), location[1] + trashView.getHeight());
        windowManager.removeViewImmediate(trashView);
        if (trash.contains(rawX, rawY)) {
            removeBubble(bubble);
        }
    }

    public static class Builder {

        private final BubblesManager manager;

        public Builder(Context context) {
            manager = new BubblesManager(context);
        }

        public Builder setTrashLayout(int trashLayout) {
            manager.trashLayout = trashLayout;
            return this;
        }

        public BubblesManager build() {
            return manager;
        }
    }
}
