/*
 * Final recovery step: takes the phone and verification code passed in as "phone" and "vcode",
 * asks for the new password twice, and posts phone, code and newPwd to the reset-password endpoint
 * as request 101. Inputs stay disabled until PostBack or onHttpFailure runs. On success, and on a
 * confirmed back press, it calls ClearFragments rather than popping back to the code step.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.dorneza.all.model.HttpStatus;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class login_resetpwdFrag extends HoloBaseFragment<HttpStatus> {
    private EditText mPwdNew;
    private EditText mPwdConf;
    private Button mBtnSubmit;
    private String mVcodeStr;
    private String mPhoneStr;

    @Override
    protected void Fragment_Load() {
        mTitle = "重设密码(3/3)";
        // Both values come from login_findpwd_nextFrag's Bundle and are sent unchanged with the
        // new password.
        if (getArguments() != null) {
            mPhoneStr = getArguments().getString("phone");
            mVcodeStr = getArguments().getString("vcode");
        }
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container,
            int layout) {
        View v = super
                .LoadView(inflater, container, R.layout.login_resetpwd);
        mPwdNew = (EditText) v.findViewById(R.id.id_et_password);
        mPwdConf = (EditText) v.findViewById(R.id.id_et_confirm_password);
        mBtnSubmit = (Button) v.findViewById(R.id.id_btn_modify_pwd);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommitAction();
            }
        });
        return v;
    }

    @Override
    public boolean onPopBack() {
        // Confirming calls ClearFragments rather than popFragment, unlike the code step's back
        // handling.
        Confirm("您还没有重设密码就要离开？", new ToastUtil.OnDailogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getToastUtil().ClearFragments();
            }
        });
        return false;
    }

    @Override
    protected void PostBack(HttpStatus bean, int requestCode) {
        // Inputs are re-enabled on any reply; only a true state shows the success toast and clears
        // the fragments.
        if (requestCode == 101) {
            mPwdNew.setEnabled(true);
            mPwdConf.setEnabled(true);
            mBtnSubmit.setEnabled(true);
            if (bean.getState()) {
                ToastUtil.showMessage(R.string.reset_passwd_ok);
                getToastUtil().ClearFragments();
            }
        }
    }

    @Override
    public void onHttpFailure(Exception ex) {
        mPwdNew.setEnabled(true);
        mPwdConf.setEnabled(true);
        mBtnSubmit.setEnabled(true);
        super.onHttpFailure(ex);
    }

    private void doCommitAction() {
        AppUtil.hideSoftInput(getActivity());
        String newPwd = mPwdNew.getText().toString().trim();
        String rePwd = mPwdConf.getText().toString().trim();
        // Checks run in order: new password empty, confirmation empty, then mismatch. Each shows
        // its own toast and sends nothing.
        if (StringUtil.isEmpty(newPwd)) {
            ToastUtil.showMessage(R.string.input_new_pwd);
        } else if (StringUtil.isEmpty(rePwd)) {
            ToastUtil.showMessage(R.string.comfirm_new_pwd);
        } else if (!TextUtils.equals(newPwd, rePwd)) {
            ToastUtil.showMessage(R.string.pwd_difference);
        } else {
            // All three controls are locked so the password cannot be edited or submitted twice
            // while the request is pending.
            mPwdNew.setEnabled(false);
            mPwdConf.setEnabled(false);
            mBtnSubmit.setEnabled(false);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("phone", mPhoneStr);
            params.put("code", mVcodeStr);
            params.put("newPwd", newPwd);
            PostData(params, HttpUrl.new_forget_resetpwd, 101);
        }
    }
}
