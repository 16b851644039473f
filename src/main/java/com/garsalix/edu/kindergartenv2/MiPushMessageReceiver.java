/*
 * Receives Mi push SDK callbacks. A successful register stores a changed registration ID and
 * subscribes again with the message service. An arrived notification that carries intent_uri is
 * re-sent as the app's own push broadcast for MyPushReceiver, while pass-through messages and
 * clicks are only logged.
 */
package com.garsalix.edu.kindergartenv2;

import android.content.Context;
import android.content.Intent;

import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.service.MessageService;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        String command = message.getCommand();
        if ("register".equals(command)) {
            // A result code of 0 is success; any other code for register is logged and nothing is
            // stored.
            if (message.getResultCode() == 0L) {
                String mRegid = MiPushClient.getRegId(context);
                String XmToken = LocalCookie.getCookie("xmToken");
                // Subscribes only when the ID is non-empty and differs from the stored xmToken, so
                // a repeat registration with the same ID does nothing.
                if (!StringUtil.isEmpty(mRegid) && !mRegid.equals(XmToken)) {
                    LogUtil.e("xmToken register SUCCESS=====>" + mRegid);
                    LocalCookie.setCookie("xmToken", mRegid);
                    MessageService.Subscribe(context, true);
                }
            } else {
                LogUtil.e("xmToken register error, " + message.toString());
            }
        }
    }

    /**
     * 通知消息到达，将intent_uri中的推送数据转发给推送广播
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (message != null) {
            LogUtil.e("MessageArrived, " + message);
            if (message.getExtra() != null && message.getExtra().containsKey("intent_uri")) {
                Intent pushIntent = new Intent("cn.dorneza.push");
                // Drops the first seven characters of intent_uri and sends the rest as the
                // payload, so that value must be at least seven characters long.
                pushIntent.putExtra("cn.dorneza.push.Data", message.getExtra().get("intent_uri").substring(7));
                // Restricting the broadcast to this package keeps it inside the app.
                pushIntent.setPackage(context.getPackageName());
                context.sendBroadcast(pushIntent);
            }
        }
    }

    /**
     * 接收透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        processMiNotification(message);
    }

    /**
     * 通知栏消息被点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        processMiNotification(message);
    }

    private void processMiNotification(MiPushMessage message) {
        LogUtil.e("processMiNotification, " + message);
    }
}
