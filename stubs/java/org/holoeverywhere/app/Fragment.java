package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

/**
 * Stand-in for the HoloEverywhere library: its Fragment, a support Fragment whose onCreateView
 * gets the Holo LayoutInflater.
 */
public class Fragment extends android.support.v4.app.Fragment {

    public static <T extends Fragment> T instantiate(Class<T> clazz, Bundle args) {
        try {
            T f = clazz.newInstance();
            if (args != null)
                f.setArguments(args);
            return f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Activity getSupportActivity() {
        return (Activity) getActivity();
    }

    public LayoutInflater getLayoutInflater() {
        return new LayoutInflater(getActivity());
    }

    public Object getSystemService(String name) {
        return getActivity().getSystemService(name);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(new LayoutInflater(inflater.getContext()), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
