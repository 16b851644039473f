/*
 * Handles phone-and-password login. The input is checked locally, the form is locked while the
 * request runs, and the login is posted with code 101. On success the login info is saved and a
 * login broadcast is sent. On a rejected login or a network failure the form is unlocked for
 * another try.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.LoginInfo_New;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class loginFrag extends HoloBaseFragment<LoginInfo_New> {

	private Button mbtnlogin;
	private EditText mAccount;
	private EditText mPasswd;

	@Override
	protected void Fragment_Load() {
		// 有传入的提示信息时，提示对话框
		if (getArguments() != null && getArguments().containsKey("msgShow")) {
			Alert(getArguments().getString("msgShow"));
		}
	}

	@Override
	public void setTitle() {
		if (mTitleBar != null) {
			mTitleBar.setLeftBtnShow(true);
			mTitleBar.setRightBtnShow(false);
			mTitleBar.setTitle(R.string.user_login);
            mTitleBar.setCancelBtnClickListener(getString(android.R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		// The layout argument is ignored; the login layout is always used.
		View v = super.LoadView(inflater, container, R.layout.login);
		mAccount = (EditText) v.findViewById(R.id.id_user_account);
		mPasswd = (EditText) v.findViewById(R.id.id_user_passwd);

		mbtnlogin = (Button) v.findViewById(R.id.btn_login);
		mbtnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCommitAction();
			}
		});
		
		v.findViewById(R.id.forget_passwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(login_findpwdFrag.class);
			}
		});
		
		v.findViewById(R.id.btn_kaitong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(login_kaitongFrag.class);
			}
		});
		
		// The account field is pre-filled with the last saved login phone, if any.
		String userPhone = LocalCookie.getLoginPhone();
		if(!StringUtil.isEmpty(userPhone)){
			mAccount.setText(userPhone);
		}
		return v;
	}

	private void doCommitAction() {
		AppUtil.hideSoftInput(getActivity());
		String phone = mAccount.getText().toString().trim();
		String pwd = mPasswd.getText().toString().trim();
		// The checks run in order: empty phone, then phone format, then empty password. The first
		// one that fails shows its toast and stops with no request sent.
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.showMessage(R.string.login_phone);
			return;
		}
		if (!StringUtil.checkPhoneNumber(phone)) {// 验证手机号码
			ToastUtil.showMessage(R.string.account_error);
			return;
		}
		if (StringUtil.isEmpty(pwd)) {
			ToastUtil.showMessage(R.string.password_null);
			return;
		}
		
		// Locking the button and fields prevents a second submit while the request is pending.
		// They are unlocked only on a failed PostBack or in onHttpFailure.
		mbtnlogin.setEnabled(false);
		mAccount.setEnabled(false);
		mPasswd.setEnabled(false);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", phone);
		params.put("pwd", pwd);
		// The map is passed to AppUtil.getSystemInfo before posting, so any entries it adds are
		// sent along with the credentials.
		AppUtil.getSystemInfo(params);
		PostData(params, HttpUrl.new_user_login, 101, LoginInfo_New.class);
	}

	@Override
	protected void PostBack(HttpStatus bean, int requestCode) {
		if (requestCode == 101) {
			// The cast relies on PostData having been given LoginInfo_New.class for code 101.
			LoginInfo_New loginBean = (LoginInfo_New) bean;
			if (loginBean != null && loginBean.getState()) {
				// On success the form stays locked; the broadcast with isLogIn true is the only
				// signal sent onward.
				LocalCookie.saveLoginInfo(loginBean);
				Intent i = new Intent(Constants.ACTION_USER_LOGIN);
				i.putExtra("isLogIn", true);
				getActivity().sendBroadcast(i);
			}else {
				mbtnlogin.setEnabled(true);
				mAccount.setEnabled(true);
				mPasswd.setEnabled(true);
			}
		}
	}



	@Override
	public void onHttpFailure(Exception ex) {
		// The form is unlocked before delegating, so a network error leaves the user able to
		// retry.
		mbtnlogin.setEnabled(true);
		mAccount.setEnabled(true);
		mPasswd.setEnabled(true);
		super.onHttpFailure(ex);
	}
}
