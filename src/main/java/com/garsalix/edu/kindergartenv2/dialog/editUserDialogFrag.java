/*
 * Edits a user's profile in a dialog: name and signature for everyone, plus birthday, class name
 * and sex for anyone who is not a teacher. Callers pass the user to the constructor or setEditUser
 * and register a DialogCloseListener before showing it. onCreateDialog builds the date picker and
 * onCreateView fills the fields from the user. The birthday field opens that picker, which writes
 * the chosen date back. On confirm, a new UserBean_New is built from the fields and handed to the
 * listener, and the original user object is left unchanged.
 */
package com.garsalix.edu.kindergartenv2.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorneza.all.model.UserBean_New;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.RadioButton;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;

public class editUserDialogFrag extends DialogFragment {

	DatePickerDialog mDatePickerDialog;
	DialogCloseListener mDialogCloseListener;
	
	private UserBean_New mEditUser;
	
	/**
	 * Keeps the two sex buttons exclusive by hand: when one turns on, the other is turned off. The
	 * resulting uncheck event has isChk false, so it stops there.
	 */
	CompoundButton.OnCheckedChangeListener checkedChange =new  CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChk) {
			if (isChk)
			{
				if (btn.getId() != mrdoMale.getId())
					mrdoMale.setChecked(false);
				else
					mrdoFremale.setChecked(false);
			}
		}
	};
	
	public interface DialogCloseListener {
		void onClosed(UserBean_New userBean_New );
	}

	private EditText mUsrName;
	private EditText mSignature;	
	private RadioButton mrdoMale;
	private RadioButton mrdoFremale;
	private TextView mUsrBirth;
	private EditText mUsrParent;

	View convertView;
	
	/** For the framework, which re-creates a shown dialog when its activity is recreated. */
	public editUserDialogFrag()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created so, it has no user and no one to report to: it closes.
		if (mDialogCloseListener == null)
			dismiss();
	}

	public editUserDialogFrag(UserBean_New userBean_New)
	{
		setEditUser(userBean_New);		
	}
	
	public void setEditUser(UserBean_New userBean_New){
		mEditUser =userBean_New;
	}
	
	public void setDialogCloseListener(DialogCloseListener dialogCloseListener) {
		mDialogCloseListener = dialogCloseListener;
	}
	
	private void setTime(String tTime)
	{
		// A result of -1 is skipped, leaving the picker on the date it already has.
		long LontTime =TimeUtil.converBirthday(tTime);
		if (LontTime!=-1)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(LontTime);
			int year = calendar.get(Calendar.YEAR);
			// Calendar months run from 0, the same form onDateSet passes back into Calendar.set.
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);			
			mDatePickerDialog.setDate(year, monthOfYear, dayOfMonth);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		convertView = inflater.inflate(R.layout.modify_personal_info_dialog, container,
				false);
		
		mUsrName = (EditText)convertView.findViewById(R.id.id_user_name);
		mSignature =(EditText)convertView.findViewById(R.id.id_user_signature);
		mrdoMale =(RadioButton)convertView.findViewById(R.id.id_sex_male);
		mrdoFremale =(RadioButton)convertView.findViewById(R.id.id_sex_fremale);
		mUsrBirth =(TextView)convertView.findViewById(R.id.id_user_birthday);
		mUsrParent = (EditText)convertView.findViewById(R.id.id_user_parent);
		
		mrdoMale.setOnCheckedChangeListener(checkedChange);
		mrdoFremale.setOnCheckedChangeListener(checkedChange);
		
		mUsrBirth.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				String strValue =((TextView)v).getText().toString();
				if (!StringUtil.isEmpty(strValue))
					setTime(strValue);							
				// Uses the picker made in onCreateDialog, so that must have run before this click.
				mDatePickerDialog.show(getFragmentManager());
			}
		});
				
		// Without a user, the fields stay empty and the student section keeps its layout
		// visibility.
		if (mEditUser!=null)
		{
			mUsrName.setText(mEditUser.getUserName());
			mSignature.setText(mEditUser.getSignature());
			if (mEditUser.getUserType()!=Constants.USER_TEACHER)
			{
				convertView.findViewById(R.id.student_info).setVisibility(View.VISIBLE);
				mUsrBirth.setText(mEditUser.getBirthday());
				mUsrParent.setText(mEditUser.getClassName());
				// Sex 1 checks male and 2 checks female; any other value leaves both off.
				if (mEditUser.getSex()==1)
					mrdoMale.setChecked(true);
				else if (mEditUser.getSex()==2)
					mrdoFremale.setChecked(true);
			}
			else
				convertView.findViewById(R.id.student_info).setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	DatePickerDialog.OnDateSetListener dataSet = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePickerDialog view, int year,
				int monthOfYear, int dayOfMonth) {

			Calendar calendar = Calendar.getInstance();
			// Only the date part matters: the time of day kept from now is dropped by the
			// yyyy-MM-dd format, and month 0 prints as 01.
			calendar.set(year, monthOfYear, dayOfMonth);				
			String dataSelect = TimeUtil.formatDate(calendar.getTime(),
					"yyyy-MM-dd");
			mUsrBirth.setText(dataSelect);
		}
	};
	
	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
		builder.setNegativeButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (mDialogCloseListener != null)
						{
							UserBean_New userBean =new UserBean_New();
							userBean.setUserName(mUsrName.getText().toString());
							userBean.setSignature(mSignature.getText().toString());
							// mEditUser is read here, so a user must be set. Teachers send only
							// name and signature; others also send birthday, class name and sex,
							// which is 0 unless a button is checked.
							if (mEditUser.getUserType()!=Constants.USER_TEACHER)
							{
								userBean.setBirthday(mUsrBirth.getText().toString());
								userBean.setClassName(mUsrParent.getText().toString());
								userBean.setSex(0);
								if (mrdoMale.isChecked())
									userBean.setSex(1);
								else if (mrdoFremale.isChecked())
									userBean.setSex(2);
							}
							mDialogCloseListener.onClosed(userBean);
						}
							
					}
				});

		// Built once per fragment instance and reused if the dialog is created again, keeping the
		// last picked date; it starts at today.
		if (mDatePickerDialog == null)
		{
			// 初始化当前日期
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(new Date().getTime());
			int year = calendar.get(Calendar.YEAR);
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			mDatePickerDialog = DatePickerDialog.newInstance(
					dataSet, year,
									monthOfYear, dayOfMonth);
		}
		
		// Cancel sits in the positive slot and just closes; OK in the negative slot reports back.
		builder.setPositiveButton(android.R.string.cancel, null);
		builder.setCancelable(false);
		return builder.create();
	}
	
	
}
