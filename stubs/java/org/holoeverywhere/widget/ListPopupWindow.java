package org.holoeverywhere.widget;

import android.content.Context;

/**
 * Stand-in for the HoloEverywhere library: its ListPopupWindow is the framework's one.
 */
public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }
}
