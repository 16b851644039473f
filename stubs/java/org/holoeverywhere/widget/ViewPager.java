package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the HoloEverywhere library: its ViewPager is the support-v4 one.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
