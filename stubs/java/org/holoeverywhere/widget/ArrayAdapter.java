package org.holoeverywhere.widget;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the HoloEverywhere library: its ArrayAdapter is the framework's one.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
