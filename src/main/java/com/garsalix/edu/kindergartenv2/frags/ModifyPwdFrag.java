/*
 * Collects the old, new and confirmation passwords, checks them locally and posts a change
 * request. When the response succeeds, any returned value is stored as the user's password in the
 * saved login info and the screen closes. The submit button stays disabled while the request is
 * pending and is re-enabled in PostBack or on failure. Request code 101 links PostData to the
 * matching PostBack branch.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.text.TextUtils;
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

public class ModifyPwdFrag extends HoloBaseFragment<HttpStatus>
{
	private EditText mPwdOld;
	private EditText mPwdNew;
	private EditText mPwdConf;
	private Button mBtnSubmit;

	@Override
	protected void Fragment_Load()
	{
		mTitle = getString(R.string.modify_passwd);
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout)
	{
		// The layout parameter is not used; this screen always inflates modify_pwd.
		View v = super.LoadView(inflater, container, R.layout.modify_pwd);

		mPwdOld = (EditText) v.findViewById(R.id.id_et_orig_password);
		mPwdNew = (EditText) v.findViewById(R.id.id_et_password);
		mPwdConf = (EditText) v.findViewById(R.id.id_et_confirm_password);

		mBtnSubmit = (Button) v.findViewById(R.id.id_btn_modify_pwd);
		mBtnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doCommitAction();
			}
		});

		return v;
	}

	@Override
	protected void PostBack(HttpStatus bean, int requestCode)
	{
		switch (requestCode)
		{
			// Matches the code passed to PostData in doCommitAction.
			case 101:
				mBtnSubmit.setEnabled(true);

				// On a failed state the screen stays open with the button enabled again.
				if (bean.getState())
				{
					// The returned content replaces the stored password only when non-empty, and
					// is written back to LocalCookie with the current user.
					if (!StringUtil.isEmpty(bean.getResultContent()))
					{
						getCurrentUser().setPwd(bean.getResultContent());

						LoginInfo_New info = LocalCookie.getLoginInfo();
						info.setUserInfo(getCurrentUser());
						LocalCookie.saveLoginInfo(info);
					}

					// Leaves the screen after any successful state, even when no content came
					// back.
					onBackPressed();
				}
				break;
		}
	}

	@Override
	public void onHttpFailure(Exception ex)
	{
		// Re-enabled so the user can retry after a network failure.
		mBtnSubmit.setEnabled(true);
		super.onHttpFailure(ex);
	}

	private void doCommitAction()
	{
		// Values are trimmed, so spaces-only input counts as empty and no surrounding spaces are
		// sent.
		String oldPwd = mPwdOld.getText().toString().trim();
		String newPwd = mPwdNew.getText().toString().trim();
		String rePwd = mPwdConf.getText().toString().trim();

		// Checks run in order and the first failure shows a toast and stops; old "a", new "b",
		// confirm "c" stops at pwd_difference.
		if (StringUtil.isEmpty(oldPwd))
		{
			ToastUtil.showMessage(R.string.input_orig_pwd);
			return;
		}

		if (StringUtil.isEmpty(newPwd))
		{
			ToastUtil.showMessage(R.string.input_new_pwd);
			return;
		}
		if (StringUtil.isEmpty(rePwd))
		{
			ToastUtil.showMessage(R.string.comfirm_new_pwd);
			return;
		}

		if (!TextUtils.equals(newPwd, rePwd))
		{
			ToastUtil.showMessage(R.string.pwd_difference);
			return;
		}

		// Compared only after the new password and its confirmation are known to match.
		if (oldPwd.equals(newPwd))
		{
			ToastUtil.showMessage(R.string.old_and_new_pwd_same);
			return;
		}

		if (!LocalCookie.isLoginAuth())
		{
			ToastUtil.showMessage(R.string.login_tip);
			return;
		}

		AppUtil.hideSoftInput(getActivity());
		// Disabled to block a second submit until PostBack or onHttpFailure enables it again.
		mBtnSubmit.setEnabled(false);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		PostData(params, HttpUrl.new_user_updatePassWord, 101);
	}
}
