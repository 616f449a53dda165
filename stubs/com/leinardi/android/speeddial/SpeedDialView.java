/*
 * Working replacement for the speed-dial library's view (its support-library line is not served):
 * one labelled button per item of the menu given to inflate(int); a tap hands that item to the
 * OnActionSelectedListener.
 */
package com.leinardi.android.speeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

public class SpeedDialView extends LinearLayout {

    private OnActionSelectedListener listener;

    public SpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public interface OnActionSelectedListener {
        boolean onActionSelected(SpeedDialActionItem actionItem);
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    public void inflate(int menuRes) {
        PopupMenu popupMenu = new PopupMenu(getContext(), this);
        popupMenu.inflate(menuRes);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            final SpeedDialActionItem actionItem = new SpeedDialActionItem(item.getItemId());
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onActionSelected(actionItem);
                }
            });
            addView(button);
        }
    }
}
