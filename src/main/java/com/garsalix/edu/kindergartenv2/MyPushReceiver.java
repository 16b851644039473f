/*
 * Routes the app's push broadcasts. On boot it logs into the message service after a random delay;
 * on any other action it starts the message service and, for the push action, parses the JSON
 * payload into a PushMsgBean. Messages the current user sent clear their notification. A
 * single-chat message whose conversation is open goes out as a message-arrived broadcast, every
 * other message as a push-arrived broadcast, and both are limited to this app.
 */
package com.garsalix.edu.kindergartenv2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.PushMsgBean;

import com.garsalix.edu.kindergartenv2.act.MainTabsAct;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.service.MessageService;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.JsonUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 自定义推送接收器
 */
public class MyPushReceiver extends BroadcastReceiver {

    private Handler mHandler = new Handler();
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private Context mContext;
    private int notifyID = 120;
    private static int handMsgNum = 0;
    private static int lastMsgNum = 0;
    private PushMsgBean lastPushBean;

    /**
     * Gives a delay from 1000 up to but not including 3000 ms; a Math.random() value of 0.5 yields
     * 2000.
     */
    private long getRandomTime() {
        return (long) (1000 + 2000 * Math.random());
    }

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        try {
            mContext = ctx;
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                    //启动
                    LogUtil.e("ServiceManager >>>>>>>>>>>>>>>>>>>>>>> " + "启动");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MessageService.LogIn(ctx);
                        }
                    }, getRandomTime());
                } else {
                    // Every action other than boot starts the message service, even one that
                    // carries no push data.
                    Intent myintent = new Intent(ctx, MessageService.class);
                    //启动消息服务
                    AppUtil.startService(myintent);

                    //接受消息
                    if (action.equals("cn.dorneza.push")) {
                        String pushStr = null;
                        // The avoscloud key is checked first. If both extras are present, the
                        // cn.dorneza.push.Data value is ignored.
                        if (intent.hasExtra("com.avos.avoscloud.Data")) {
                            pushStr = intent.getExtras().getString("com.avos.avoscloud.Data");
                        } else if (intent.hasExtra("cn.dorneza.push.Data")) {
                            pushStr = intent.getExtras().getString("cn.dorneza.push.Data");
                        }
                        // A missing or empty payload ends here without any broadcast.
                        if (!StringUtil.isEmpty(pushStr)) {
                            //获取最外层数据
                            PushMsgBean json = JsonUtil.parseObject(pushStr, PushMsgBean.class);
                            //判断消息（msgType）所在业务
                            if (json.getMt() > 0) {
                                //短用户ID与自己相同，表示是自己发的消息
                                if (!StringUtil.isEmpty(json.getU()) && json.getU().equals(LocalCookie.getShortUserID())) {
                                    //清空通知栏
                                    MiPushClient.clearNotification(ctx, json.getMt());
                                } else {
                                    //取内部msg数据
                                    MsgBean msgBean = json.getMsgEntity();
                                    //单聊消息且对应聊天窗口已打开时，直接投递该消息
                                    if (json.getMt() == 4 && msgBean != null && isChatOpen(msgBean)) {
                                        //发送广播
                                        Intent i = new Intent(Constants.ACTION_MSG_ARRIVED);
                                        //传入消息对象
                                        i.putExtra("msgEntity", msgBean);
                                        i.setPackage(mContext.getPackageName());
                                        mContext.sendBroadcast(i);
                                    } else {
                                        //发送广播
                                        Intent i = new Intent(Constants.ACTION_PUSH_ARRIVED);
                                        //传入json对象 处理推送信息
                                        i.putExtra("msgEntity", json);
                                        i.setPackage(mContext.getPackageName());
                                        mContext.sendBroadcast(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, parsing included, is logged and the broadcast is dropped.
            LogUtil.e(e.toString());
        }
    }

    /**
     * 判断聊天窗口是否打开
     *
     * @param msg
     * @return
     */
    private boolean isChatOpen(MsgBean msg) {
        // TalkUserID is treated as the open chat's ID, so an empty value means no chat is open.
        // The match ignores case and accepts either the student ID or the receiver ID.
        String uid = LocalCookie.getCookie("TalkUserID");
        return !StringUtil.isEmpty(uid) && msg != null && (msg.getStuID().equalsIgnoreCase(uid) || msg.getRecvID().equalsIgnoreCase(uid));
    }

    // 显示notification
    private void showNotification(int num, String msgBody, Bundle bundle) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent intent = new Intent(mContext, MainTabsAct.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent nfcIntent = PendingIntent.getActivity(mContext, AppUtil.getNid(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.drawable.ic_app_icon);
        builder.setContentIntent(nfcIntent).setContentTitle("您有新的消息")
                .setContentText(msgBody).setNumber(num).setTicker("您有新的消息").setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true);
        mNotification = builder.build();
        mNotificationManager.notify(notifyID, mNotification);
    }

    private void NoticeMessage(PushMsgBean pushBean) {
        if (pushBean != null) {
            lastPushBean = pushBean;
            handMsgNum = handMsgNum + 1;
        }
        if ((lastMsgNum < handMsgNum)) {
            lastMsgNum = handMsgNum;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoticeMessage(null);
                }
            }, 1000);
        } else {
            if (handMsgNum != 0 && lastPushBean != null) {
                Bundle bundle = new Bundle();
                String msgBody = lastPushBean.getAllContent();
                bundle.putString("msgBody", msgBody);
                bundle.putSerializable("msgEntity", lastPushBean);
                showNotification(handMsgNum, msgBody, bundle);
                handMsgNum = 0;
                lastMsgNum = 0;
            }
        }
    }

}
