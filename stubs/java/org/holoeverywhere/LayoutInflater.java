package org.holoeverywhere;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the HoloEverywhere library: its LayoutInflater. Adds inflate(int) and hands the
 * inflating on to the framework's inflater of the same context.
 */
public class LayoutInflater extends android.view.LayoutInflater {

    public LayoutInflater(Context context) {
        super(context);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(newContext);
    }

    public View inflate(int resource) {
        return inflate(resource, null);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        return from(getContext()).inflate(resource, root, attachToRoot);
    }
}
