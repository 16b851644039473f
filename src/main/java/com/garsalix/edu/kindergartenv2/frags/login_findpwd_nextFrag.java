/*
 * Second recovery step: shows the phone number passed in as "phone", runs a 60-second resend
 * countdown, and verifies the typed code. Submit posts phone and code to the check-code endpoint
 * as request 101, and on success both go to login_resetpwdFrag. The resend button posts the phone
 * to the get-code endpoint as request 102, and a successful reply restarts the countdown. The
 * waitForSms runnable and mLastSecends drive the countdown through the fragment's handler.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.LoginInfo_New;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class login_findpwd_nextFrag extends HoloBaseFragment<LoginInfo_New>{
	private TextView mAccount;
	private EditText mtxtVcode;
	private Button mbtnReget;
	private Button mbtnSubmit;
	/**
	 * Static, so shared by every instance. A value of -1 means no countdown is running, and a
	 * positive value is the seconds still to show.
	 */
	private static int mLastSecends = -1;

	@Override
	protected void Fragment_Load(){
		mTitle = "填写验证码(2/3)";
	}

	@Override
	public View LoadView(LayoutInflater inflater,ViewGroup container,int layout){
		View v = super.LoadView(inflater,container,R.layout.login_findpwd_next);
		mAccount = (TextView) v.findViewById(R.id.txtPhone);
		mtxtVcode = (EditText) v.findViewById(R.id.txtVcode);
		mbtnReget = (Button) v.findViewById(R.id.btnRegetVcode);
		mbtnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		mbtnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				doCommitAction();
			}
		});
		mbtnReget.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone",getArguments().getString("phone"));
				PostData(params,HttpUrl.new_forget_getCode,102);
			}
		});
		if(getArguments() != null){
			String userPhone = getArguments().getString("phone");
			if(!StringUtil.isEmpty(userPhone)){
				mAccount.setText(userPhone);
			}
		}
		// Starts the countdown only when none is running. onDestroyView resets the value to -1, so
		// a rebuilt view starts again at 60.
		if(mLastSecends == -1){
			mLastSecends = 60;
			handler.post(waitForSms);
		}
		return v;
	}

	@Override
	public void onDestroyView(){
		mLastSecends = -1;
		// Removing the pending callback stops the runnable from touching this fragment's buttons
		// after the view is gone.
		handler.removeCallbacks(waitForSms);
		super.onDestroyView();
	}

	// Counts the resend button down once per second, then re-enables it
	private Runnable waitForSms = new Runnable(){
		@Override
		public void run(){
			if(mbtnReget != null){
				// Worked trace: starting at 60, the button shows 60, 59, down to 1 on ticks one
				// second apart. The tick that sees 0 re-enables the button and sets -1.
				if(mLastSecends > 0){
					mbtnReget.setText("重新获取 (" + mLastSecends + ")");
					mbtnReget.setEnabled(false);
					mLastSecends--;
					handler.postDelayed(waitForSms,1000);
				}else{
					mbtnReget.setEnabled(true);
					mbtnReget.setText("重新获取 ");
					mLastSecends = -1;
				}
			}
		}
	};

	@Override
	public boolean onPopBack(){
		// Leaving needs confirmation, and the fragment is popped only from the dialog's confirm
		// callback.
		Confirm("验证码已经发出，您确定要返回更换手机号？",new ToastUtil.OnDailogClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				getToastUtil().popFragment();
			}
		});
		return false;
	}

	private void doCommitAction(){
		AppUtil.hideSoftInput(getActivity());
		String phone = mAccount.getText().toString().trim();
		String vcode = mtxtVcode.getText().toString().trim();
		// Only the code is checked here; the phone comes from the label filled from the arguments.
		if(StringUtil.isEmpty(vcode)){
			ToastUtil.showMessage(R.string.input_vcode);
		}else{
			mbtnSubmit.setEnabled(false);
			mtxtVcode.setEnabled(false);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phone",phone);
			params.put("code",vcode);
			PostData(params,HttpUrl.new_forget_checkCode,101);
		}
	}

	@Override
	protected void PostBack(HttpStatus bean,int requestCode){
		if(requestCode == 101){
			mbtnSubmit.setEnabled(true);
			mtxtVcode.setEnabled(true);
			if(bean != null && bean.getState()){
				String phone = mAccount.getText().toString().trim();
				String vcode = mtxtVcode.getText().toString().trim();
				Bundle b = new Bundle();
				b.putString("phone",phone);
				b.putString("vcode",vcode);
				showFragment(login_resetpwdFrag.class,b);
			}
		}else if(requestCode == 102){
			if(bean != null && bean.getState()){
				ToastUtil.showMessage(R.string.vcodesend_success);
				mLastSecends = 60;
				// Clearing the pending tick before posting keeps a single countdown chain. A
				// resend mid-countdown therefore restarts at 60 instead of running two chains that
				// each decrement.
				handler.removeCallbacks(waitForSms);
				handler.post(waitForSms);
			}
		}
	}

	@Override
	public void onHttpFailure(Exception ex){
		mbtnSubmit.setEnabled(true);
		mtxtVcode.setEnabled(true);
		super.onHttpFailure(ex);
	}
}
