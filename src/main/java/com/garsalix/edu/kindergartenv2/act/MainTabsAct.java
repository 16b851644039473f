/*
 * Acts as the app's main container: on creation it sets the layout, registers a receiver for login
 * and logout broadcasts, and either shows the login fragment or logs in automatically from the
 * stored user, then asks for location and storage permissions. Login and logout both clear the
 * fragment stack through getToastUtil() before showing a first fragment, so each session starts
 * from an empty screen. Push messages that reopen the activity reach MainFrag through onNewIntent.
 * Activity results are handed on to MsgBusiness, and back presses go only to the fragment helper.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.dorneza.all.model.EnumPower;
import cn.dorneza.all.model.PushMsgBean;
import cn.dorneza.all.model.UserBean_New;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.chartBiz.MsgBusiness;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.frags.MainFrag;
import com.garsalix.edu.kindergartenv2.frags.NoticeListFrag;
import com.garsalix.edu.kindergartenv2.frags.loginFrag;
import com.garsalix.edu.kindergartenv2.http.AqClient;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.service.MessageService;
import com.garsalix.edu.kindergartenv2.service.UpdateAppService;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.JsonUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import me.baron.gpermission.GPermisson;
import me.baron.gpermission.PermissionCallback;

public class MainTabsAct extends HoloBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(getIntent());
		// 动态获取权限
		GPermisson.with(this).permisson(new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		}).callback(new PermissionCallback() {
			// All three callbacks call showMainAct, so the update check and push-token refresh run
			// whether or not the permissions were granted.
			@Override
			public void onPermissionGranted() {
				showMainAct();
			}

			@Override
			public void shouldShowRational(String permisson) {
				getToastUtil().Alert("抱歉，您未授权，部分功能可能受到影响！");
				// 拒绝权限回调
				showMainAct();
			}

			@Override
			public void onPermissonReject(String permisson) {
				// 拒绝权限回调,直接不再提醒(所需调用的权限), 可选择弹出自定义窗口提示用户
				getToastUtil().Alert("抱歉，您未授权，部分功能可能受到影响！");
				showMainAct();
			}
		}).request();
	}
	private void showMainAct() {
		//启动版本更新
		UpdateAppService.doUpdate(this,0);

		if (AppUtil.isHuaweiPhone()) {
			// HmsInstanceId.getToken waits on the push service, so the token is fetched on its own
			// thread rather than on the main thread.
			new Thread() {
				@Override
				public void run() {
					try {
						String appid = AGConnectServicesConfig.fromContext(getBaseContext()).getString("client/app_id");
						String token = HmsInstanceId.getInstance(getBaseContext()).getToken(appid, "HCM");
						LogUtil.i("get token:" + token);
						// Subscribe runs only for a non-empty token that differs from the stored
						// "hwToken", so an unchanged token does not subscribe again on each
						// launch.
						if (!StringUtil.isEmpty(token) && !token.equals(LocalCookie.getCookie("hwToken"))) {
							LocalCookie.setCookie("hwToken",token);
							MessageService.Subscribe(getBaseContext(),true);
						}
					} catch (Exception e) {
						// Any failure here is only logged; no retry is scheduled, so the stored
						// token stays as it was.
						LogUtil.e("==============>Huawei onConnect Exception:==============>", e.toString());
					}
				}
			}.start();
		}

	}
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		LogUtil.i(getClass().getSimpleName(), "==============>onNewIntent==============>");
		if (newIntent != null) {
			// A "msgEntity" extra takes precedence over a data URI; an intent with neither leaves
			// the current fragments untouched.
			Bundle args = null;
			if (newIntent.hasExtra("msgEntity"))
				args = newIntent.getExtras();
			else if (newIntent.getDataString()!=null && newIntent.getDataString().startsWith("jypush:")) {
				LogUtil.i(getClass().getSimpleName(), "pushStr===>" + newIntent.getDataString());
				args = new Bundle();
				// The "jypush:" prefix is 7 characters, so substring(7) leaves only the JSON body,
				// e.g. "jypush:{...}" becomes "{...}".
				args.putSerializable("msgEntity", JsonUtil.parseObject(newIntent.getDataString().substring(7), PushMsgBean.class));
			}
			if (args != null) {
				getToastUtil().showFirstFrag(MainFrag.class, args);
			}
		}
	}

	@SuppressLint("NewApi")
	void initView(Intent intent) {
		setContentView(R.layout.home_view);
		// The null check keeps the receiver from being registered twice. onDestroy unregisters it
		// and resets the field. Only senders holding the app's signature permission (the app
		// itself) reach it.
		if (logInReceiver == null) {
			logInReceiver = new UserLogInReceiver();
			IntentFilter filter = new IntentFilter(Constants.ACTION_USER_LOGIN);
			registerReceiver(logInReceiver, filter, com.garsalix.edu.kindergartenv2.Manifest.permission.MIPUSH_RECEIVE, null);
		}
		// Empty defaults mean that a missing user, or an exception from getUser, falls through to
		// the login fragment.
		String loginName = "";
		String loginPwd = "";
		UserBean_New headInfo = null;
		try {
			headInfo = LocalCookie.getUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (headInfo != null) {
			loginName = headInfo.getLoginName();
			loginPwd = headInfo.getPwd();
		}
		if (StringUtil.isEmpty(loginName) || StringUtil.isEmpty(loginPwd)) {
			//不记住密码需要登录
			getToastUtil().showFirstFrag(loginFrag.class, null);
		} else {

			//统计用户
			MobclickAgent.onProfileSignIn(loginName);

			//自动登录
			doLogInAction(intent);
		}
	}
	private UserLogInReceiver logInReceiver = null;
	@Override
	public void onDestroy() {
		if (logInReceiver != null) {
			unregisterReceiver(logInReceiver);
			logInReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * saveLoginInfo(null) drops the stored login info before MessageService is told, and the
	 * fragment stack is cleared in both branches.
	 */
	void doLogoutAction(Intent intent) {
		LocalCookie.saveLoginInfo(null);

		MessageService.LogOut(this);

		getToastUtil().ClearFragments();
		// The broadcast extras are passed to the login fragment only when "loginShow" is present;
		// otherwise the user sees just a toast over an empty stack.
		if (intent.hasExtra("loginShow")) {
			getToastUtil().showFirstFrag(loginFrag.class, intent.getExtras());
		} else {
			ToastUtil.showMessage(R.string.logout_success);
		}
	}

	void refureshUI() {
		if (mTitleBar != null) {
			mTitleBar.setLeftBtnShow(false);
			mTitleBar.setRightBtnShow(false);
			// The edit button is added only when the user holds at least one of the class, grade
			// or school notice powers; otherwise both title-bar buttons stay hidden.
			if (LocalCookie.getUser() != null && LocalCookie.getUser().hasOnePower(EnumPower.ClassNotice, EnumPower.GradNotice, EnumPower.SchoolNotice)) {
				mTitleBar.setRightButton(R.drawable.edit, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("formType", NoticeListFrag.class.hashCode());

						ToastUtil.startActivity(MainTabsAct.this, NewTopicAct.class, bundle);
					}
				});
			}
		}
		// Without login info, the title and background image are left as they were.
		if (LocalCookie.getLoginInfo() != null) {
			setAppTitle(LocalCookie.getLoginInfo().getCompanyName());
			downloadImgFile(LocalCookie.getLoginInfo().getCompanyBgImg());
		}

	}
	/**
	 * The login broadcast passes a null intent, so MainFrag then gets no arguments; from initView
	 * the launch intent's extras, such as a push message, are forwarded.
	 */
	void doLogInAction(Intent	intent) {
		MessageService.LogIn(this);

		refureshUI();

		getToastUtil().ClearFragments();

		Bundle args = null;
		if(intent!=null){
			args=intent.getExtras();
		}
		getToastUtil().showFirstFrag(MainFrag.class,args);
	}
	@SuppressLint("WorldWriteableFiles")
	@SuppressWarnings("deprecation")
	void downloadImgFile(String url) {
		if (!StringUtil.isEmpty(url)) {
			// The "loadImg" cookie records the path of the last downloaded image; a matching path
			// whose file still exists skips the download.
			String oldfilePath = LocalCookie.getCookie("loadImg");
			String fname = StringUtil.getFileName(url);
			File file = new File(LocalCookie.getLocalPath("loadingImg" + fname));
			if (file.getAbsolutePath().equals(oldfilePath) && file.isFile() && file.exists()) {
				return;
			}

			// The cookie is updated only when the callback receives an existing file, so a failed
			// download keeps the previous path.
			AqClient.with(this).download(HttpUrl.getUrl(url),file,new AjaxCallback<File>(){
				@Override
				public void callback(String url, File f,
									 AjaxStatus status) {
					if(f!=null&&f.exists()){
						LocalCookie.setCookie("loadImg", f.getAbsolutePath());
					}
				}
			});
		} else {
			// An empty URL clears the cookie, so no cached image path remains.
			LocalCookie.setCookie("loadImg","");
		}
	}

	@Override
	public void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Posting defers MsgBusiness until after this callback has returned, so it runs once the
		// activity has finished handling the result itself.
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				MsgBusiness.getInstance().doActivityResult(requestCode,resultCode,data);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called: back navigation is left to the fragment helper, and
		// its exceptions are only printed.
		try{
			getToastUtil().onBackPressed();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	class UserLogInReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast without "isLogIn" counts as a logout, and the whole intent is passed
			// on so that its "loginShow" extra is seen.
			if (intent.hasExtra("isLogIn")) {
				doLogInAction(null);
			} else {
				doLogoutAction(intent);
			}
		}
	}
}
