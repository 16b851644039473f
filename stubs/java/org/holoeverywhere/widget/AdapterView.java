package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

/**
 * Stand-in for the HoloEverywhere library: its AdapterView type as the app uses it, the parent
 * handed to OnItemSelectedListener. It is an interface here because the Holo Spinner, which is the
 * framework Spinner, must be one.
 */
public interface AdapterView<T extends Adapter> {

    Object getItemAtPosition(int position);

    interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
