/*
 * Provides static helpers that keep the login and the server configuration current and that
 * trigger app updates; the service's own lifecycle methods only defer to the superclass.
 * checkUpdate re-logs in with stored credentials when due, then fetches the server configuration
 * and signals its handler when that fetch ends. doUpdate hands update checking and installation to
 * BDAutoUpdateSDK, either after a visible check step or directly.
 */
package com.garsalix.edu.kindergartenv2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.dorneza.all.model.HttpConfig;
import cn.dorneza.all.model.LoginInfo_New;
import cn.dorneza.all.model.UserBean_New;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.AqClient;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.http.IAqCallBack;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateAppService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The re-login and the config fetch are both started here and finish independently; only the
     * config fetch notifies handler.
     */
    public static void checkUpdate(final Context context, final Handler handler, int cacheTime) {
        if (!StringUtil.isEmpty(HttpUrl.getWebServerUrl())) {
            Long time = LocalCookie.getObject("LastPostTime", null);
            // Re-login runs when no LastPostTime is stored or more than 600000 ms have passed,
            // e.g. a time 11 minutes old qualifies and one 5 minutes old does not. This method
            // never writes LastPostTime itself.
            if (time == null || (System.currentTimeMillis() - time) > 10 * 60 * 1000) {//10分钟激活一次
                String loginName = "";
                String loginPwd = "";
                UserBean_New user = null;
                // A failure reading the stored user is printed and treated as no user, which skips
                // the re-login.
                try {
                    user = LocalCookie.getUser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (user != null) {
                    loginName = user.getLoginName();
                    loginPwd = user.getPwd();
                }
                // Both a stored login name and a password are needed; otherwise no request is
                // sent.
                if (!StringUtil.isEmpty(loginName) && !StringUtil.isEmpty(loginPwd)) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("loginName", loginName);
                    params.put("pwd", loginPwd);
                    params.put("classID", LocalCookie.getClassId());
                    AppUtil.getSystemInfo(params);
                    AqClient.with(context).post(HttpUrl.new_user_relogin, params, new IAqCallBack<LoginInfo_New>() {
                        @Override
                        public void onHttpStarted() {
                        }

                        @Override
                        public void onHttpSuccess(LoginInfo_New entity) {
                            // A null reply or false state is treated as rejected credentials and
                            // broadcasts ACTION_USER_LOGIN with loginShow true; the server's
                            // message replaces the default text when it is non-empty.
                            if (entity != null && entity.getState()) {
                                LocalCookie.saveLoginInfo(entity);
                                LogUtil.i(getClass().getSimpleName(), "==============>user_relogin Success==============>");
                            } else {
                                String message = "用户名密码错误，请重新登录！";
                                Intent i = new Intent(Constants.ACTION_USER_LOGIN);
                                i.putExtra("loginShow", true);
                                if (entity != null && !StringUtil.isEmpty(entity.getMessage())) {
                                    message = entity.getMessage();
                                }
                                i.putExtra("msgShow", message);
                                context.sendBroadcast(i);
                            }
                        }

                        @Override
                        public void onHttpFailure(Exception exception) {
                            // Network failures also ask for the login screen, with the exception
                            // message as text, which may be null.
                            String message = exception.getMessage();
                            Intent i = new Intent(Constants.ACTION_USER_LOGIN);
                            i.putExtra("loginShow", true);
                            i.putExtra("msgShow", message);
                            context.sendBroadcast(i);
                        }
                    });
                }
            }
        }
        AqClient aq = AqClient.with(context);
        // A positive cacheTime lets the config request use the cache for that time; zero or less
        // disables caching and forces a refresh, e.g. cacheTime 0 takes the refresh branch.
        if (cacheTime > 0) {
            aq.cache(cacheTime);
        } else {
            aq.cache(false).refresh(true);
        }
        aq.get_WithCache(StringUtil.getString(R.string.host_domain), new IAqCallBack<HttpConfig>() {
            @Override
            public void onHttpStarted() {
            }

            @Override
            public void onHttpSuccess(HttpConfig cfg) {
                // A non-null config is saved to new_Config.dat and its web and message server URLs
                // replace the current ones, which the next checkUpdate reads for its
                // getWebServerUrl check.
                if (cfg != null) {
                    LocalCookie.saveObject(cfg, "new_Config.dat");
                    HttpUrl.setWebServerUrl(cfg.getWebServerUrl());
                    HttpUrl.setMsgServerUrl(cfg.getMsgServerUrl());
                }
                // handler gets message 0 on both success and failure, so a caller waiting on it
                // carries on whether or not the config arrived.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onHttpFailure(Exception exception) {
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * typeId 1 shows a checking toast, asks the SDK for an update first, and opens the update UI
     * only if one was found, otherwise toasts that the app is current. Any other typeId goes
     * straight to the SDK's update UI, whose callbacks do nothing.
     */
    public static void doUpdate(final Context context, int typeId) {
        if (typeId == 1) {
            ToastUtil.showMessage(R.string.chkfor_update);
            BDAutoUpdateSDK.cpUpdateCheck(context, new CPCheckUpdateCallback() {
                                              @Override
                                              public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall infoForInstall) {
                                                  // An update counts as found when there is a
                                                  // non-empty install path or any update info.
                                                  if ((infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) || (appUpdateInfo != null)) {
                                                      BDAutoUpdateSDK.uiUpdateAction(context, new UICheckUpdateCallback() {

                                                          @Override
                                                          public void onCheckComplete() {
                                                          }

                                                          @Override
                                                          public void onNoUpdateFound() {
                                                          }

                                                      }, true);
                                                  } else {
                                                      ToastUtil.showMessage(R.string.is_up_to_date);
                                                  }
                                              }
                                          }
                    , true);
        } else {
            BDAutoUpdateSDK.uiUpdateAction(context, new UICheckUpdateCallback() {

                @Override
                public void onCheckComplete() {
                }

                @Override
                public void onNoUpdateFound() {
                }

            }, true);
        }
    }
}
