package org.holoeverywhere.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Stand-in for the HoloEverywhere library: its Activity, a support FragmentActivity that calls
 * onSupportContentChanged() after every setContentView (the window reports the change through
 * onContentChanged).
 */
public class Activity extends FragmentActivity {

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        onSupportContentChanged();
    }

    public void onSupportContentChanged() {
    }

    public View getWindowDecorView() {
        return getWindow().getDecorView();
    }
}
