/*
 * Runs a foreground chat service that sends and deletes chat messages over HTTP and keeps push
 * topic subscriptions in step with the login. Publish and LogIn start the service with a "msgtype"
 * extra, which onStartCommand re-broadcasts on MESSAGE_RECEIVER_ACTION, while LogOut and Subscribe
 * broadcast that action directly; the receiver registered in onCreate then dispatches each
 * command. Send results come back as MESSAGE_RETURNBACK_ACTION broadcasts carrying the caller's
 * localId. The static aqHttp and mContext are set in onCreate, so static calls need the service to
 * have been created first, and subTopics keeps the last subscribed topics for unsubscribe.
 */
package com.garsalix.edu.kindergartenv2.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.MsgListEntity;
import cn.dorneza.all.model.TeachClass;

import com.alibaba.fastjson.TypeReference;
import com.garsalix.edu.kindergartenv2.Manifest;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.AVException;
import com.garsalix.edu.kindergartenv2.http.AqClient;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.http.IAqCallBack;
import com.garsalix.edu.kindergartenv2.http.SendCallback;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.JsonUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageService extends Service {

    /**
     * Stores the conversation partner id under the "TalkUserID" cookie; onDestroy and LogIn both
     * reset it to an empty string.
     */
    private static void setTalkUserId(String talkUserId) {
        LocalCookie.setCookie("TalkUserID", talkUserId);
    }

    /**
     * Passes the flag to the shared client, so it only has an effect once onCreate has assigned
     * aqHttp.
     */
    public static void setRefresh(boolean refresh) {
        aqHttp.refresh(refresh);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; a non-null value also marks that
     * onCreate's setup has already run on this instance.
     */
    private MainBroadcastReceiver serviceReceiver;

    @Override
    public void onCreate() {
        // Guarding on serviceReceiver means a repeated onCreate on the same instance neither
        // registers the receiver twice nor re-enters the foreground.
        if (serviceReceiver == null) {
            mContext = this;
            aqHttp = AqClient.with(mContext);

            if (serviceReceiver == null) {
                serviceReceiver = new MainBroadcastReceiver();
                // Only intents whose action is the package name plus ".mqtt.MESSAGE" reach this
                // receiver.
                IntentFilter receiverFilter = new IntentFilter(MESSAGE_RECEIVER_ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13 and later require an export flag for receivers registered at
                    // runtime; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
                    registerReceiver(serviceReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    // Only a sender holding the app's own signature permission (this app) gets through.
                    registerReceiver(serviceReceiver, receiverFilter, Manifest.permission.MIPUSH_RECEIVE, null);
                }
            }


            //写一个通知
            startForegroundService();
        }
        LogUtil.e(getClass().getSimpleName(), "onCreate over");
    }
    /**
     * Channel id shared by the channel created in startForegroundService and the builder in
     * getNotification; both must use the same value for the notification to be posted on that
     * channel.
     */
    String notificationId = "channelId";
    String notificationName = "channelName";
    /**
     * On Android 8.0 and later, creates a high-importance channel and promotes the service to the
     * foreground with notification id 1; on older versions the service is not made foreground.
     */
    private void startForegroundService() {
        //通知属于系统Android8.0以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            startForeground(1, getNotification());
        }
    }

    //Android 8.0以上特殊处理
    @TargetApi(Build.VERSION_CODES.O)
    private Notification getNotification() {
        // The builder's channel id must equal the one registered in startForegroundService.
        Notification.Builder builder = new Notification.Builder(this, notificationId);
        builder.setSmallIcon(R.drawable.ic_app_icon)
                .setContentText("聊天服务正在运行");
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach the service only through start intents and
        // broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a "msgtype" extra, including a null intent, are not forwarded. Otherwise
        // all extras are copied into a MESSAGE_RECEIVER_ACTION broadcast, so started commands and
        // direct broadcasts both end up in MainBroadcastReceiver.
        if (intent != null && intent.hasExtra("msgtype")) {
            Bundle bundle = intent.getExtras();
            Intent serviceInt = new Intent(MESSAGE_RECEIVER_ACTION);
            serviceInt.putExtras(bundle);
            sendBroadcast(serviceInt);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Teardown order: reset the talk partner, call LocalCookie.ClearLoginInfo through
        // disconnectFromBroker, forget the topic list, then unregister the receiver so no later
        // broadcast reaches a destroyed service.
        setTalkUserId("");
        LogUtil.e(getClass().getSimpleName(), "onDestroy");
        disconnectFromBroker();

        if (subTopics != null) {
            subTopics.clear();
            subTopics = null;
        }
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        super.onDestroy();
    }

    private void handleMsg(MsgBean entity) {
        LogUtil.e(getClass().getSimpleName(), "==============>handleMsg");
        // A null entity, or one whose student id equals the logged-in user id, is dropped before
        // any handling.
        if (entity == null || entity.getStuID().equals(LocalCookie.getUserID())) return;

        //同步到数据库，暂无处理
        entity.setStatus(0);
        ArrayList<MsgBean> list = new ArrayList<MsgBean>();
        list.add(entity);
    }

    // ===============================获取消息列表===============================//

    public interface IMsgCallback {
        /**
         * Receives the page of messages, or null when the page is empty or the request failed, so
         * callers must check for null.
         */
        public void done(List<MsgBean> arList);
    }

    /**
     * Requests one page of a conversation from chat_GetMsgList through the caching client, with
     * uid2 always the logged-in user. Example: pageIndex 1, pageSize 20, timestamp 0 sends
     * isGroup, isNew=1, limit=20 and no timestamp key; pageIndex 3 with timestamp 5000 sends
     * isNew=0 and timestamp=5000.
     */
    public static void getChatDetailArray(String tUserId, final Boolean isMChat, final String convId, long timestamp, int pageIndex, int pageSize,
                                          final IMsgCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isGroup", isMChat ? 1 : 0);
        params.put("isNew", pageIndex == 1 ? 1 : 0);
        params.put("convId", convId);
        params.put("uid1", tUserId);
        params.put("uid2", LocalCookie.getUserID());
        params.put("limit", pageSize);
        // A timestamp of zero or less leaves the key out of the request.
        if (timestamp > 0)
            params.put("timestamp", timestamp);
        aqHttp.post_WithCache(HttpUrl.chat_GetMsgList, params,
                new IAqCallBack<MsgListEntity>() {
                    @Override
                    public void onHttpStarted() {
                    }

                    @Override
                    public void onHttpSuccess(MsgListEntity result) {
                        // A missing or empty list is reported the same way as a failed request, as
                        // null.
                        if (result.getList() != null
                                && result.getList().size() > 0) {
                            if (callback != null) {
                                callback.done(result.getList());
                            }
                        } else {
                            if (callback != null) {
                                callback.done(null);
                            }
                        }
                    }

                    @Override
                    public void onHttpFailure(Exception e) {
                        if (callback != null) {
                            callback.done(null);
                        }
                    }
                });
    }

    // ===============================消息推送服务===============================//
    private static String clientId = "";
    /**
     * Topics from the latest subscribe that got past its checks, kept so unsubscribe can remove
     * the same set; null before the first such subscribe and after onDestroy.
     */
    private static ArrayList<String> subTopics = null;

    /**
     * Subscribes with addClassId true and then reports success to callBackDo with a null error;
     * failures inside subscribe are only logged and never reach the callback.
     */
    private static void connectToBroker(SendCallback callBackDo) {
        subscribe(true);
        if (callBackDo != null)
            callBackDo.done(null);
    }

    private static void clear() {
    }

    /**
     * Calls LocalCookie.ClearLoginInfo, so onDestroy, closeAll and reopen all drop the stored
     * login through here.
     */
    private void disconnectFromBroker() {
        clear();
        LocalCookie.ClearLoginInfo();
    }

    // ================================推送订阅和发布
    public static void Publish(final Context ctx, final String talkUserId, final boolean isMucMsg, final String msgBody,
                               final boolean getReturn, final long localId) {

        // Queues a send by starting the service with a "publish" command; the HTTP post happens in
        // publish once onStartCommand re-broadcasts these extras. localId comes back in the
        // MESSAGE_RETURNBACK_ACTION result only when getReturn is true.
        Bundle extras = new Bundle();
        extras.putString("msgtype", "publish");
        extras.putString("talkUserId", talkUserId);
        extras.putString("msgBody", msgBody);
        extras.putBoolean("isMucMsg", isMucMsg);
        extras.putBoolean("getReturn", getReturn);
        extras.putLong("localId", localId);

        Intent serviceInt = new Intent(ctx, MessageService.class);
        serviceInt.putExtras(extras);
        AppUtil.startService(serviceInt);
    }

    /**
     * Sends msgBody, parsed from JSON into the request parameter map, to chat_SendMsg. Error codes
     * seen by the listener: 110 when parsing or starting the post throws, 111 when the server
     * rejects the message or the request fails.
     */
    private void publish(String tUserId, boolean isMucMsg, String msgBody,
                         final ConversationCallback listener) {
        try {
            // A parse failure lands in the catch below and is reported as code 110.
            Map<String, Object> params = JsonUtil.parseObject(msgBody,
                    new TypeReference<Map<String, Object>>() {
                    });

            aqHttp.post(HttpUrl.chat_SendMsg, params, new IAqCallBack<MsgBean>() {

                @Override
                public void onHttpStarted() {
                }

                @Override
                public void onHttpSuccess(MsgBean result) {
                    // A false state is a server-side rejection; its message becomes the error
                    // text.
                    if (!result.getState()) {
                        if (listener != null)
                            listener.done(new AVException(111, result.getMsg()));
                        return;
                    }
                    // Only a reply with a positive timestamp is attached to the listener; without
                    // it done(null) still runs, but ConversationCallback then reports MqttBack
                    // false with a null ErrorMsg.
                    if (result.getTimestamp() > 0) {
                        if (listener != null) {
                            listener.msg = result;
                        }
                    }
                    if (listener != null)// 如果有service返回值，向客户端分发一次信息
                        listener.done(null);
                }

                @Override
                public void onHttpFailure(Exception e) {
                    if (listener != null)
                        listener.done(new AVException(111, e.toString()));
                }
            });
        } catch (Exception e) {
            if (listener != null)
                listener.done(new AVException(110, e.toString()));
        }
    }

    public interface IDelCallback {
        public void done(boolean success);
    }

    /**
     * Removes a whole conversation for the current user; the callback gets the server's state, or
     * false when the request fails or building it throws.
     */
    public static void deleteUserConv(String convId, final IDelCallback callback) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", LocalCookie.getUserID());
            params.put("convId", convId);

            aqHttp.post(HttpUrl.chat_DeleteMsg, params,
                    new IAqCallBack<MsgBean>() {

                        @Override
                        public void onHttpStarted() {
                        }

                        @Override
                        public void onHttpSuccess(MsgBean result) {
                            if (callback != null)
                                callback.done(result.getState());
                        }

                        @Override
                        public void onHttpFailure(Exception e) {
                            LogUtil.e("deleteUserConv ==>", e.toString());
                            if (callback != null)
                                callback.done(false);
                        }
                    });
        } catch (Exception e) {
            LogUtil.e("deleteUserConv ex ==>", e.toString());
            if (callback != null)
                callback.done(false);
        }
    }

    /**
     * Recalls one message by id on the same chat_DeleteMsg endpoint, sending a notice built from
     * the sender's name, e.g. a user name X gives "X撤回了一条消息". A null bean throws inside the try
     * and is reported as false.
     */
    public static void deleteMessage(String tUserId, MsgBean bean, final IDelCallback callback) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("msgId", bean.getMsgId());
            params.put("isMucMsg", bean.isMucMsg);
            params.put("allContent", bean.getUserName() + "撤回了一条消息");

            aqHttp.post(HttpUrl.chat_DeleteMsg, params,
                    new IAqCallBack<MsgBean>() {

                        @Override
                        public void onHttpStarted() {
                        }

                        @Override
                        public void onHttpSuccess(MsgBean result) {
                            if (callback != null)
                                callback.done(result.getState());
                        }

                        @Override
                        public void onHttpFailure(Exception e) {
                            LogUtil.e("delete onHttpFailure==>", e.toString());
                            if (callback != null)
                                callback.done(false);
                        }
                    });
        } catch (Exception e) {
            LogUtil.e("deleteMessage ex ==>", e.toString());
            if (callback != null)
                callback.done(false);
        }
    }

    // --------------------相关订阅和停止广播接收-----------------------//
    public static void LogOut(Context ctx) {
        // Sent as a broadcast rather than a service start, so it only acts while the service runs
        // with its receiver registered; the receiver then unsubscribes, clears login info and
        // stops the service.
        Intent serviceInt = new Intent(MESSAGE_RECEIVER_ACTION);
        serviceInt.putExtra("msgtype", "closeAll");
        LogUtil.e("LogOut", "==============>closeAll");
        ctx.sendBroadcast(serviceInt);
    }

    public static void LogIn(Context ctx) {
        LogUtil.i(MessageService.class.getSimpleName(), "==============>LogInService==============>");
        // Resets the talk partner at once, then starts the service, creating it if needed, with
        // "reopen", which disconnects and resubscribes.
        setTalkUserId("");
        Bundle extras = new Bundle();
        extras.putString("msgtype", "reopen");
        Intent serviceInt = new Intent(ctx, MessageService.class);
        serviceInt.putExtras(extras);
        AppUtil.startService(serviceInt);
    }

    public static void Subscribe(Context ctx, boolean addClassId) {
        // Like LogOut, this broadcast is only handled while the service's receiver is registered.
        Intent serviceInt = new Intent(MESSAGE_RECEIVER_ACTION);
        serviceInt.putExtra("msgtype", "subscribe");
        serviceInt.putExtra("addClassId", addClassId);
        ctx.sendBroadcast(serviceInt);
    }

    /**
     * Runs for each MESSAGE_RECEIVER_ACTION broadcast and dispatches on the "msgtype" extra;
     * intents without the extra and unrecognised values do nothing.
     */
    private class MainBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.hasExtra("msgtype")) {
                String action = intent.getStringExtra("msgtype");
                LogUtil.e("MessageService", "==============>onReceive:" + action);
                if (action.equals("publish")) {
                    // 发布消息
                    String talkUserId = intent.getStringExtra("talkUserId");
                    String msgBody = intent.getStringExtra("msgBody");
                    boolean isMucMsg = intent.getBooleanExtra("isMucMsg", false);
                    boolean getReturn = intent.getBooleanExtra("getReturn",
                            false);

                    ConversationCallback pubListener = null;
                    // A listener exists only when the sender asked for a result; without one the
                    // post runs and its outcome is not broadcast. localId is -1 when the extra is
                    // absent.
                    if (getReturn) {
                        pubListener = new ConversationCallback();
                        pubListener.localId = intent.getLongExtra("localId", -1);
                    }
                    publish(talkUserId, isMucMsg, msgBody, pubListener);
                } else if (action.equals("handleMsg") && intent.hasExtra("msgEntity")) {
                    // Handled only when the entity extra is present; it is read back as a
                    // serialized MsgBean.
                    handleMsg((MsgBean) intent.getSerializableExtra("msgEntity"));
                } else if (action.equals("closeAll")) {
                    // unsubscribe reads the user id and token cookies, so it runs before
                    // LocalCookie.ClearLoginInfo; stopSelf then leads to onDestroy.
                    unsubscribe();
                    disconnectFromBroker();
                    stopSelf();
                } else if (action.equals("reopen")) {
                    //重新登录
                    LogUtil.i(getClass().getSimpleName(), "==============>reopen==============>");
                    disconnectFromBroker();
                    // With no callback, connectToBroker just runs subscribe again, including class
                    // topics.
                    connectToBroker(null);
                } else if (action.equals("subscribe")) {
                    boolean addClassId = intent.getBooleanExtra("addClassId",
                            false);
                    subscribe(addClassId);
                }
            }
        }
    }

    /**
     * Turns a publish outcome into a MESSAGE_RETURNBACK_ACTION broadcast carrying localId, so the
     * sender can match the reply to its pending message.
     */
    private class ConversationCallback extends SendCallback {
        public MsgBean msg;
        /** The sender's local id of the message, returned with the result. */
        public long localId;

        @Override
        public void done(AVException e) {
            Intent intent = new Intent(MESSAGE_RETURNBACK_ACTION);
            intent.putExtra("localId", localId);
            // Success needs both no error and a stored reply; the broadcast then carries the
            // server's message id and timestamp. Example: a reply with timestamp 0 leaves msg
            // null, so the else branch reports MqttBack false.
            if (e == null && msg != null) {
                intent.putExtra("MqttBack", true);
                if (msg != null) {
                    intent.putExtra("messageId", msg.getMsgId());
                    intent.putExtra("timestamp", msg.getTimestamp());
                }
            } else {
                // e may be null when the send succeeded without a returned message
                LogUtil.e("ConversationCallback", String.valueOf(e));
                intent.putExtra("MqttBack", false);
                intent.putExtra("ErrorMsg", e != null ? e.getMessage() : null);
            }
            // Broadcast through mContext, the service instance stored in onCreate.
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Both actions are the package name plus a fixed suffix; the service listens on the first and
     * announces send results on the second.
     */
    public static final String MESSAGE_RECEIVER_ACTION = AppUtil.getPackageName() + ".mqtt.MESSAGE";
    public static final String MESSAGE_RETURNBACK_ACTION = AppUtil.getPackageName() + ".mqtt.RETURNBACK";

    private static Context mContext;
    /**
     * Client shared by the static request methods; assigned only in onCreate, which must have run
     * before any of them is called.
     */
    private static AqClient aqHttp;

    /**
     * Rebuilds the topic list and subscribes it on each push channel that has a token. Requires a
     * logged-in user with a non-empty id and at least one of the hwToken or xmToken cookies;
     * otherwise it returns without touching subTopics. Hyphens are stripped from every id, e.g.
     * "ab-12" becomes "ab12". Exceptions are logged and swallowed.
     */
    private static void subscribe(boolean addClassId) {
        try {
            clientId = LocalCookie.getUserID().replace("-", "");
            if (LocalCookie.isLoginAuth() && !StringUtil.isEmpty(clientId)) {
                String hwToken = LocalCookie.getCookie("hwToken");
                String xmToken = LocalCookie.getCookie("xmToken");
                if (StringUtil.isEmpty(xmToken) && StringUtil.isEmpty(hwToken)) {
                    LogUtil.e("subscribe", "==============>注册推送失败");
                    return;
                }
                // A fresh list replaces the previous one, so a later unsubscribe sees only this
                // call's topics.
                if (subTopics != null) {
                    subTopics.clear();
                    subTopics = null;
                }
                subTopics = new ArrayList<String>();

                // subscribe all
                ArrayList<String> topics = new ArrayList<String>();
                // company id
                topics.add(LocalCookie.getCompanyID().replace("-", ""));
                // self id
                topics.add(clientId);
                // classes id
                List<TeachClass> classLst = LocalCookie.getUser().getOwnerClass();
                // With the message center on, each owned class id becomes a topic; with it off,
                // those class topics are removed from MiPush instead, and only when an xmToken
                // exists.
                if (LocalCookie.isMsgCenterEnabled()) {
                    if (classLst != null && classLst.size() > 0) {
                        for (TeachClass c : classLst) {
                            String cid = c.getClassID().replace("-", "");
                            topics.add(cid);
                        }
                    }
                } else {
                    // 如果关闭消息中心，则取消班级ID订阅
                    if (!StringUtil.isEmpty(xmToken) && classLst != null && classLst.size() > 0) {
                        for (TeachClass c : classLst) {
                            String cid = c.getClassID().replace("-", "");
                            MiPushClient.unsubscribe(mContext, cid, null);
                        }
                    }
                }
                // class extra ids
                List<String> subLst = LocalCookie.getUser().getSubscribes();
                if (subLst != null && subLst.size() > 0) {
                    for (String s : subLst) {
                        topics.add(s.replace("-", ""));
                    }
                }
                // subTopics ends up in the same order as topics: company id, own id, class ids if
                // enabled, then extra subscriptions, with duplicates kept.
                for (String tp : topics) {
                    subTopics.add(tp);
                }
                // 华为订阅
                if (AppUtil.isHuaweiPhone() && !StringUtil.isEmpty(hwToken)) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("hwToken", hwToken);
                    params.put("userId", LocalCookie.getUserID());
                    params.put("phone", LocalCookie.getLoginPhone());
                    params.put("sysModel", android.os.Build.MODEL);
                    //合并ID，用于直接推送ID与分组ID
                    params.put("subTopics", subTopics);
                    params.put("packageName", AppUtil.getPackageName());
                    AqClient.with(mContext).post(HttpUrl.push_SubTopics, params, new IAqCallBack<HttpStatus>() {
                        @Override
                        public void onHttpStarted() {
                        }

                        @Override
                        public void onHttpSuccess(HttpStatus result) {
                            LogUtil.e("hw subscribe Success", "==============>");
                        }

                        @Override
                        public void onHttpFailure(Exception e) {
                            LogUtil.e("hw subscribe Failure", "==============>" + e);
                        }
                    });
                }
                // 小米订阅
                if (!StringUtil.isEmpty(xmToken)) {
                    // MiPush gets the raw user id, hyphens included, as its account, while the
                    // topics use the stripped ids.
                    MiPushClient.setUserAccount(mContext, LocalCookie.getUserID(), null);
                    for (String tp : topics) {
                        MiPushClient.subscribe(mContext, tp, null);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("subscribe", "==============>" + e);
        }
    }

    /**
     * Undoes subscribe using the saved subTopics and the token cookies; exceptions are logged and
     * swallowed.
     */
    private static void unsubscribe() {
        try {
            // 小米
            if (!StringUtil.isEmpty(LocalCookie.getCookie("xmToken"))) {
                MiPushClient.unsetUserAccount(mContext, LocalCookie.getUserID(), null);
                if (subTopics != null) {
                    for (String tp : subTopics) {
                        MiPushClient.unsubscribe(mContext, tp, null);
                    }
                }
            }
            // 华为
            if (!StringUtil.isEmpty(LocalCookie.getCookie("hwToken"))) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("hwToken", LocalCookie.getCookie("hwToken"));
                AqClient.with(mContext).post(HttpUrl.push_UnSubscribe, params, new IAqCallBack<HttpStatus>() {
                    @Override
                    public void onHttpStarted() {
                    }

                    @Override
                    public void onHttpSuccess(HttpStatus result) {
                        LogUtil.e("hw unsubscribe Success", "==============>");
                    }

                    @Override
                    public void onHttpFailure(Exception e) {
                        LogUtil.e("hw unsubscribe Failure", "==============>" + e);
                    }
                });
                // The hwToken cookie is cleared whether or not the unsubscribe request succeeds.
                LocalCookie.setCookie("hwToken", "");
            }
            // The list is emptied but kept non-null, so another unsubscribe iterates nothing.
            if (subTopics != null) {
                subTopics.clear();
            }
        } catch (Exception e) {
            LogUtil.e("unsubscribe all", "==============>" + e);
        }
    }
}
