/*
 * Runs background uploads of image posts as an Android service. Each start command either builds a
 * new UploadBBsThread from the intent's extras or takes a failed task back out of the app's fail
 * list. It then records the task's hash code in a static list of running tasks and hands the task
 * to the app's shared thread pool. Tasks report each stage by sending ProgressChangeEvent messages
 * to MyHandler, which calls NoticeMessage to draw or update one custom notification per task. Each
 * task calls stopMySelf when it ends, and the service stops once the running list is empty.
 */
package com.garsalix.edu.kindergartenv2.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.events.ProgressChangeEvent;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadBBsService extends Service {
    private int fType = -1;
    private List<String> pPaths = null;
    private String pUrl;
    /**
     * Hash codes of tasks that have started and not yet ended. The list is static, so every
     * instance of the service shares it.
     */
    private static List<Long> UploadThread = new ArrayList<>();

    private RemoteViews contentView = null;
    private NotificationManager notificationMrg = null;
    String notificationId = "upload_channelId";
    String notificationName = "upload_channelName";
    /**
     * Id of the foreground placeholder notification. It is set to 2 only on Android O and later,
     * and reset to -1 once NoticeMessage has cancelled that notification.
     */
    int mNId = -1;
    /**
     * Built while the service is constructed, so the default Handler constructor ties it to the
     * main thread's looper, and queued notices are handled there.
     */
    public MyHandler myHandler = new MyHandler(this);

    /**
     * Carries task notices from worker threads to the service. The service is held weakly, so a
     * queued message does not keep a destroyed service alive. Messages that arrive after the
     * service is gone, or that carry no payload, are dropped.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<UploadBBsService> mContext;

        public MyHandler(UploadBBsService context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mContext == null || mContext.get() == null || msg == null || msg.obj == null)
                return;
            ProgressChangeEvent event = (ProgressChangeEvent) msg.obj;

            // Only positive ids are shown. A task's id is its hash code, so a task whose hash code
            // is zero or negative gets no notice.
            if (event != null && event.nid > 0) {
                Log.e("NoticeMessage title", event.ntitle);
                Log.e("NoticeMessage msg", event.nmsg);
                mContext.get().NoticeMessage(event.nid, event.ntitle, event.nmsg, event.plength, event.Acation_FLAG);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundService();
    }

    /**
     * Android O and later need a channel and a foreground notification. Before O nothing happens
     * here and mNId stays -1.
     */
    private void startForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationMrg) {
                notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
            notificationMrg.createNotificationChannel(channel);
            mNId = 0x02;
            startForeground(mNId, getNotification());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this, notificationId);
        builder.setSmallIcon(R.drawable.ic_app_icon).setContentText("图片正在上传");
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            UploadBBsThread task = null;
            // A retry start carries only the notification id of a failed task. The task is removed
            // from the fail list before it reruns, so a second tap on the same notice finds
            // nothing and starts no task.
            if (intent.hasExtra("RetryUpload")) {
                int threadid = intent.getIntExtra("RetryUpload", -1);
                if (threadid > 0) {
                    Map<Integer, UploadBBsThread> rtrylist = ShareApp.getInstance().getUpfailList();
                    if (rtrylist != null && rtrylist.containsKey(threadid)) {
                        task = rtrylist.get(threadid);
                        rtrylist.remove(threadid);
                    }
                }
            } else {
                fType = intent.getIntExtra("formType", -1);
                // Each start names its own images and address; none are kept from an earlier one.
                pPaths = null;
                pUrl = null;
                if (intent.hasExtra("imgUrls")) {
                    pPaths = intent.getStringArrayListExtra("imgUrls");
                    intent.removeExtra("imgUrls");
                }
                if (intent.hasExtra("postUrl")) {
                    pUrl = intent.getStringExtra("postUrl");
                    intent.removeExtra("postUrl");
                }
                // With formType, imgUrls and postUrl taken out, every remaining extra is copied
                // into the map that the task posts together with the uploaded image keys. startId
                // becomes the task's threadID, which is only used in its notice texts.
                intent.removeExtra("formType");

                Bundle extras = intent.getExtras();
                Set<String> keySet = extras.keySet();
                HashMap<String, Object> myparams = new HashMap<>();
                for (String key : keySet) {
                    Object value = extras.get(key);
                    myparams.put(key, value);
                }
                LogUtil.d(this.getClass().getSimpleName(), " startId: " + startId + " size: " + (pPaths == null ? 0 : pPaths.size()));
                task = new UploadBBsThread(this, myparams, pPaths, pUrl, fType, startId);
            }
            if (task != null) {
                // This is the same value the task uses as its notification id and later passes to
                // stopMySelf. A retried task is the same object with the same code, so duplicates
                // are skipped.
                long thcode = task.hashCode();
                if (!UploadThread.contains(thcode)) {
                    UploadThread.add(thcode);
                }
                ShareApp.getInstance().getMultiThreadPool().execute(task);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called from worker threads when a task succeeds or moves to the fail list. The long argument
     * boxes to Long, so remove(Object) deletes by value rather than by index.
     */
    public synchronized void stopMySelf(long thCode) {
        if (UploadThread.size() > 0) {
            UploadThread.remove(thCode);
        }
        if (UploadThread.size() == 0) {
            stopSelf();

        }
    }

    private void NoticeMessage(int nid, CharSequence ntitle, String msg, int count, int flag) {
        Intent conIntent = null;
        PendingIntent contentIntent = null;
        Notification notification = new Notification();
        if (null == notificationMrg) {
            notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notification.tickerText = ntitle + ":" + msg;// 设置在状态栏显示的通知文本提示
        notification.flags = 0;
        notification.defaults = 0;
        contentView = new RemoteViews(
                getPackageName(), R.layout.notification_sendbbs);
        contentView.setTextViewText(R.id.n_title, ntitle);
        contentView.setTextViewText(R.id.n_text, msg);
        // Without FLAG_ShowProcess the notice is final and can be swiped away. With it, the notice
        // can't be cleared and shows a bar whose count is clamped to 100, so 130 is drawn as 100.
        if ((flag & UploadBBsThread.FLAG_ShowProcess) == 0) {
            notification.icon = R.drawable.ic_app_icon;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            contentView.setViewVisibility(R.id.n_progress, View.GONE);
        } else {
            notification.flags = Notification.FLAG_NO_CLEAR;
            int i = count > 100 ? 100 : count;
            notification.icon = android.R.drawable.stat_sys_upload;
            // 通过RemoteViews.setProgressBar设置进度条的进度和是否模糊显示参数
            contentView.setViewVisibility(R.id.n_progress, View.VISIBLE);
            contentView.setProgressBar(R.id.n_progress, 100, i, false);
        }

        // Tapping a retry notice restarts this service with the task's id. AppUtil.getNid supplies
        // the request code for the PendingIntent.
        if ((flag & UploadBBsThread.FLAG_RetryUpload) == UploadBBsThread.FLAG_RetryUpload) {
            conIntent = new Intent(ShareApp.getInstance(), UploadBBsService.class);
            // the failed task is looked up by its notification id
            conIntent.putExtra("RetryUpload", nid);
            contentIntent = PendingIntent.getService(this, AppUtil.getNid(), conIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            conIntent = new Intent(this, this.getClass());
            conIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent = PendingIntent.getActivity(this, 0, conIntent, 0);
        }
        // The first notice from any task removes the foreground placeholder. Resetting mNId makes
        // later notices skip this step.
        if (mNId == 0x02) {
            notificationMrg.cancel(mNId);
            mNId = -1;
        }
        // Auto-cancel is on only when the flags are exactly FLAG_AUTO_CANCEL, which is true for
        // final and retry notices. Progress notices use FLAG_NO_CLEAR and stay.
        boolean isAutoCancel = notification.flags == Notification.FLAG_AUTO_CANCEL ? true : false;
        // Both branches build the same notification: O and later need the channel id, and earlier
        // versions use the compat builder. Posting under the task's nid replaces that task's
        // previous notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder noticeBuilder = new Notification.Builder(this, notificationId);
            noticeBuilder.setContentIntent(contentIntent);
            noticeBuilder.setContent(contentView);// 这里关联RemoteViews对象，即关联想要显示的视图内容
            noticeBuilder.setContentTitle(ntitle);
            noticeBuilder.setContentText(msg);
            noticeBuilder.setWhen(System.currentTimeMillis());
            noticeBuilder.setSmallIcon(notification.icon);
            noticeBuilder.setDefaults(notification.defaults);
            noticeBuilder.setAutoCancel(isAutoCancel);
            notificationMrg.notify(nid, noticeBuilder.build());
        } else {
            NotificationCompat.Builder noticeBuilder = new NotificationCompat.Builder(this);
            noticeBuilder.setContentIntent(contentIntent);
            noticeBuilder.setContent(contentView);// 这里关联RemoteViews对象，即关联想要显示的视图内容
            noticeBuilder.setContentTitle(ntitle);
            noticeBuilder.setContentText(msg);
            noticeBuilder.setWhen(System.currentTimeMillis());
            noticeBuilder.setSmallIcon(notification.icon);
            noticeBuilder.setDefaults(notification.defaults);
            noticeBuilder.setAutoCancel(isAutoCancel);
            notificationMrg.notify(nid, noticeBuilder.build());
        }

        if ((flag & UploadBBsThread.FLAG_AutoCancel) == UploadBBsThread.FLAG_AutoCancel) {
            // A finished notification stays visible for 2 s and is then removed, without holding
            // up the main thread meanwhile.
            final int cancelId = nid;
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationMrg.cancel(cancelId);
                }
            }, 2000);
        }
    }
}
