package org.holoeverywhere.app;

import android.content.Context;

/**
 * Stand-in for the HoloEverywhere library: its ProgressDialog is the framework's one.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
