package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

/**
 * Stand-in for the HoloEverywhere library: its DialogFragment, a support DialogFragment whose
 * dialog is the AlertDialog from onCreateDialog. The view from onCreateView is put into that
 * dialog (setView) instead of replacing its content, and the dialog's own cancelable flag holds.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

    public Activity getSupportActivity() {
        return (Activity) getActivity();
    }

    public LayoutInflater getLayoutInflater() {
        return new LayoutInflater(getActivity());
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog(getActivity());
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = onCreateView(new LayoutInflater(inflater.getContext()), container, savedInstanceState);
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            if (v != null)
                d.setView(v);
            setCancelable(d.cancelable);
        }
        // 不返回视图：support DialogFragment 会用它 setContentView 覆盖 AlertDialog 的布局
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getName());
    }
}
