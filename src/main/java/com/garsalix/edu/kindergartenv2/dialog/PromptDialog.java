/*
 * A dialog fragment that asks for a remark in a text field and, on the confirm button, passes the
 * trimmed text to the registered DialogCloseListener; the cancel button closes it without a
 * callback. The listener has to be set before the fragment is created, or onCreate dismisses it.
 */
package com.garsalix.edu.kindergartenv2.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsalix.edu.kindergartenv2.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;

public class PromptDialog extends DialogFragment {

	DatePickerDialog mDatePickerDialog;
	DialogCloseListener mDialogCloseListener;
	private EditText txtRemark;
	public interface DialogCloseListener {
		void onClosed(String remark);
	}

	View convertView;
	
	public void setDialogCloseListener(DialogCloseListener dialogCloseListener) {
		mDialogCloseListener = dialogCloseListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the framework when its activity is recreated, it has no one to report to:
		// it closes.
		if (mDialogCloseListener == null)
			dismiss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		convertView = inflater.inflate(R.layout.leave_check_dialog, container,
				false);		
		// Bound here; the confirm handler reads this field and clears it.
		txtRemark = (EditText)convertView.findViewById(R.id.txtRemark);
		return convertView;
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
		// Confirm uses the negative-button slot and cancel the positive one; their labels, not the
		// slots, carry the meaning.
		builder.setNegativeButton(R.string.leave_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (mDialogCloseListener != null)
						{
							String strMentor = txtRemark.getText().toString().trim();
							mDialogCloseListener.onClosed(strMentor);
							// Cleared only after the listener has read the text.
							txtRemark.setText("");
						}
							
					}
				});

		builder.setPositiveButton(android.R.string.cancel, null);
		builder.setCancelable(false);
		return builder.create();
	}	
}
