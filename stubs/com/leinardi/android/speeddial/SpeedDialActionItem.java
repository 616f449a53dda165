/*
 * Working replacement for the speed-dial library's action item (its support-library line is not
 * served): the menu item that a speed-dial button stands for.
 */
package com.leinardi.android.speeddial;

public class SpeedDialActionItem {

    private final int id;

    public SpeedDialActionItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
