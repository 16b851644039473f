/*
 * Handles HMS push callbacks. A changed token is stored and triggers a new subscription with the
 * message service, and each pass-through payload is sent as a broadcast limited to this app, where
 * MyPushReceiver handles that action.
 */
package com.garsalix.edu.kindergartenv2;

import android.content.Intent;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.service.MessageService;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

/**
 * Receives HMS tokens and pass-through data, and forwards the data on the "cn.dorneza.push"
 * broadcast, the same action the Xiaomi receiver uses.
 */
public class HuaweiPushRevicer extends HmsMessageService {

    @Override
    public void onNewToken(String newToken) {
        LogUtil.e("HmsMessageService onToken:", newToken);
        if (!StringUtil.isEmpty(newToken)) {
            // 华为推送的token与本地保存的不同时，保存并重新订阅消息
            if (!newToken.equals(LocalCookie.getCookie("hwToken"))) {
                LocalCookie.setCookie("hwToken", newToken);
                MessageService.Subscribe(HuaweiPushRevicer.this, true);
            }
        }
    }

    /**
     * 收到推送通知
     *
     * @param message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message != null) {
            try {
                // 收到的是透传消息
                String content = message.getData();
                LogUtil.e("收到PUSH透传消息,消息内容为:" + content);
                Intent pushIntent = new Intent("cn.dorneza.push");
                pushIntent.putExtra("cn.dorneza.push.Data", content);
                // Limiting the broadcast to this package keeps the payload from reaching other
                // apps.
                pushIntent.setPackage(HuaweiPushRevicer.this.getPackageName());
                HuaweiPushRevicer.this.sendBroadcast(pushIntent);
            } catch (Exception e) {
                // Errors while forwarding are only logged, so one bad message does not break the
                // callback.
                LogUtil.e("onMessageReceived", e.toString());
            }
        }
    }
}
