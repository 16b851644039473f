/*
 * Collects a phone number for password recovery, checks it, and after the user confirms in a
 * dialog posts it to the get-code endpoint under request code 101. While that request is pending
 * the field and button are disabled, and PostBack or onHttpFailure re-enables them. A successful
 * reply passes the phone number in a Bundle under "phone" to login_findpwd_nextFrag.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.LoginInfo_New;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class login_findpwdFrag extends HoloBaseFragment<LoginInfo_New>{
	private EditText mAccount;
	private Button mbtnlogin;

	@Override
	protected void Fragment_Load(){
		mTitle = "填写手机号(1/3)";
	}

	@Override
	public View LoadView(LayoutInflater inflater,ViewGroup container,int layout){
		// The layout argument is ignored, and this screen always inflates login_findpwd.
		View v = super.LoadView(inflater,container,R.layout.login_findpwd);
		mAccount = (EditText) v.findViewById(R.id.id_user_account);
		mbtnlogin = (Button) v.findViewById(R.id.btn_login);
		mbtnlogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				doCommitAction();
			}
		});
		// Pre-fills the field with the stored login phone so a known user need not retype it; an
		// empty value leaves the field blank.
		String userPhone = LocalCookie.getLoginPhone();
		if(!StringUtil.isEmpty(userPhone)){
			mAccount.setText(userPhone);
		}
		return v;
	}

	private void doCommitAction(){
		AppUtil.hideSoftInput(getActivity());
		final String phone = mAccount.getText().toString().trim();
		// Checks run in order: empty input first, then format via checkPhoneNumber. No request is
		// made until both pass and the dialog is confirmed.
		if(StringUtil.isEmpty(phone)){
			ToastUtil.showMessage(R.string.login_phone);
		}else if(!StringUtil.checkPhoneNumber(phone)){
			ToastUtil.showMessage(R.string.account_error);
		}else{
			Confirm("验证码会以短信形式发送到\n【" + phone + "】\n如需更改请点击取消",new ToastUtil.OnDailogClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					// Locking the inputs keeps a second tap from sending another request and keeps
					// the number from changing before PostBack reads it.
					mbtnlogin.setEnabled(false);
					mAccount.setEnabled(false);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("phone",phone);
					PostData(params,HttpUrl.new_forget_getCode,101);
				}
			});
		}
	}

	@Override
	protected void PostBack(HttpStatus bean,int requestCode){
		// Inputs are unlocked on any reply to 101. A null bean or a false state leaves the user on
		// this screen with the form editable again.
		if(requestCode == 101){
			mbtnlogin.setEnabled(true);
			mAccount.setEnabled(true);
			if(bean != null && bean.getState()){
				String phone = mAccount.getText().toString().trim();
				ToastUtil.showMessage(R.string.vcodesend_success);
				Bundle b = new Bundle();
				b.putString("phone",phone);
				showFragment(login_findpwd_nextFrag.class,b);
			}
		}
	}

	@Override
	public void onHttpFailure(Exception ex){
		mbtnlogin.setEnabled(true);
		mAccount.setEnabled(true);
		super.onHttpFailure(ex);
	}
}
