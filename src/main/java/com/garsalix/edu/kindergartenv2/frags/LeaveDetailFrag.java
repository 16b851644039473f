/*
 * Shows a leave request's detail page in a WebViewFrag. When the list opened it under the "pending
 * sign" or "pending audit" filter, it adds a matching title-bar button. The button asks for
 * confirmation, then posts the request's id. A successful reply closes the page.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.DialogInterface;
import android.view.View;

import cn.dorneza.all.model.HttpStatus;

import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class LeaveDetailFrag extends WebViewFrag<HttpStatus> {

	@Override
	protected void Fragment_Load() {
		super.Fragment_Load();
		// The base class's setup runs first, and then mainFrmCode is set to LeaveListFrag's class
		// hash code.
		mainFrmCode = LeaveListFrag.class.hashCode();
	}

	@Override
	public void setTitle() {
		super.setTitle();
		if (mTitleBar != null && getArguments() != null && getArguments()
				.containsKey("ActionType")) {
			String btnStr = "";
			String appUrl = "";
			// ActionType carries the list's filter id. Value 2 gives the sign button and sign URL,
			// value 3 gives the audit button and audit URL, and any other value leaves btnStr
			// empty, so no button is added.
			switch (getArguments().getInt("ActionType")) {
			case 2:
				btnStr = "签收";
				appUrl = HttpUrl.new_RequestSign;
				break;
			case 3:
				btnStr = "审核";
				appUrl = HttpUrl.new_RequestAudit;
				break;
			}
			if (!StringUtil.isEmpty(btnStr)) {
				final String askMsg = btnStr;
				final String postUrl = appUrl;
				// Posted after WebViewFrag's own title-bar runnable, which would otherwise replace
				// this button.
				handler.post(new Runnable() {
					@Override
					public void run() {
				mTitleBar.setOKBtnClickListener(askMsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Confirm("您确定要" + askMsg + "吗?",
								new ToastUtil.OnDailogClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Map<String, Object> params = new HashMap<String, Object>();
										// The id posted is mKeyID from WebViewFrag, not a value
										// read from the arguments here.
										params.put("id", mKeyID);

										PostData(params, postUrl, 101);
									}
								});
					}
				});
					}
				});

			}
		}
	}

	@Override
	protected void PostBack(HttpStatus bean, int requestCode) {
		// Any successful reply, whatever the request code, returns to the previous screen.
		if (bean.getState()) {
			onBackPressed();
		}
	}

}
