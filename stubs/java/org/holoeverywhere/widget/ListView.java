package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the HoloEverywhere library: its ListView is the framework's one.
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
