package org.holoeverywhere.widget.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

/**
 * Stand-in for the HoloEverywhere library: its date picker dialog, a support DialogFragment that
 * shows the framework's DatePickerDialog. Months are 0-based, as in Calendar.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mListener;
    private int mYear, mMonth, mDay;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog d = new DatePickerDialog();
        d.mListener = listener;
        d.setDate(year, monthOfYear, dayOfMonth);
        return d;
    }

    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Shows the framework's date dialog, whereas the library's DatePickerDialog draws its own
        // year, month and day views. The chosen date reaches the listener when the dialog's set
        // button is pressed.
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                setDate(year, monthOfYear, dayOfMonth);
                if (mListener != null)
                    mListener.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
            }
        }, mYear, mMonth, mDay);
    }

    public void show(FragmentManager manager) {
        show(manager, "DatePickerDialog");
    }
}
