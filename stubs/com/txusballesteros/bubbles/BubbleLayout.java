/*
 * Working replacement for the floating-bubbles library's bubble view, which is not served: a tap
 * calls the click listener, a drag moves the bubble's overlay window through BubblesManager.
 */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private OnBubbleClickListener clickListener;
    private OnBubbleRemoveListener removeListener;
    private BubblesManager manager;
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        this.removeListener = listener;
    }

    void setManager(BubblesManager manager) {
        this.manager = manager;
    }

    void notifyRemoved() {
        if (removeListener != null) removeListener.onBubbleRemoved(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragging = true;
                    manager.moveBubble(this, startX + (int) dx, startY + (int) dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    manager.releaseBubble(this, (int) event.getRawX(), (int) event.getRawY());
                } else if (clickListener != null) {
                    clickListener.onBubbleClick(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
