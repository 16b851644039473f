/*
 * Static helpers that read device, version and network state, build storage paths, and open the
 * dial, SMS and e-mail screens. Every helper that needs a context gets it through getAppContext
 * from the ShareApp singleton, so that singleton must exist before any call. Two static caches
 * fill on first use: android_id, built once by getSystemID and reused by getSystemInfo, and
 * cacheDir, the storage root chosen on the first getSdCardFloder call and kept for the life of the
 * process. getSdCardFloder falls back to getExternalCacheDir when no external root is found.
 */
package com.garsalix.edu.kindergartenv2.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.comm.Constants;

import java.io.File;
import java.util.Map;

import me.baron.gpermission.GPermisson;
import me.baron.gpermission.PermissionCallback;

public class AppUtil {

    /**
     * Both caches stay empty until first use and are never cleared, so every later call reuses the
     * first result.
     */
    static String android_id;
    static String cacheDir;
    public static double LocationX = 0.0;
    public static double LocationY = 0.0;

    public static Context getAppContext() {
        return ShareApp.getInstance().getApplicationContext();
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    /**
     * Only the "/s_" marker is swapped, so "img/s_1.jpg" becomes "img/b_1.jpg"; a path without the
     * marker comes back unchanged.
     */
    public static String getBigImageUrl(String smallPath) {
        return smallPath.replace("/s_", "/b_");
    }

    static int nid = 0;

    /**
     * Synchronized so concurrent callers never get the same number. Values run 0 through 100; the
     * next call sees 101, resets the counter and returns 0 again.
     */
    public static synchronized int getNid() {
        if (nid > 100) {
            nid = 0;
        }
        return nid++;
    }

    private static final int MAX_MQTT_CLIENTID_LENGTH = 22;

    public static String getSystemID() {

        if (StringUtil.isEmpty(android_id)) {
            // The five-character prefix leaves room for only 17 characters of the system id before
            // the 22-character cap.
            android_id = "andr_" + Settings.System.getString(getAppContext().getContentResolver(),
                    Settings.System.ANDROID_ID);

            //这里我们取前22位
            if (android_id.length() > MAX_MQTT_CLIENTID_LENGTH) {
                android_id = android_id.substring(0, MAX_MQTT_CLIENTID_LENGTH);
            }
        }
        return android_id;

    }

    public static void getSystemInfo(Map<String, Object> params) {


        if (params != null) {
            // Dots are stripped, so version name "2.1.3" is sent as "213".
            params.put("clientVersion", getVerName().replace(".", ""));//应用版本号
            params.put("phoneType", 2);//phonetype安卓为2
            params.put("phoneToken", getSystemID());//android 设备号

            String model = android.os.Build.MODEL;//手机型号
            // Model names longer than 20 characters are cut, so a 25-character model keeps only
            // its first 20.
            if (model.length() > 20) {
                model = model.substring(0, 20);
            }
            String release = android.os.Build.VERSION.RELEASE;
            params.put("hardwareType", model);
            params.put("sysVersion", release);//android版本号
        }

    }

    /**
     * 判断是否有网络连接
     */
    public final static boolean isNetWorkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null info means there is no active network; the state check then tests the same object
        // for CONNECTED a second time.
        if (info != null && info.isConnected()) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    public static String getVerName() {
        // An empty string is returned when the package lookup fails, so getSystemInfo then sends
        // an empty clientVersion.
        String verName = "";
        try {
            verName = getAppContext().getPackageManager().getPackageInfo(
                    getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static int getVersionCode() {
        // -1 means the version code could not be read.
        int verCode = -1;
        try {
            verCode = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public static void AppExit() {
        try {

            Intent intent = new Intent();
            // The broadcast goes out first so receivers of Constants.ACTION_EXIT can close
            // themselves before the process ends.
            intent.setAction(Constants.ACTION_EXIT);
            getAppContext().sendBroadcast(intent);
            // The Handler uses the calling thread's Looper, so call this from a thread that has
            // one. The 200 ms delay gives the broadcast time to be delivered before System.exit
            // runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 200);
        } catch (Exception e) {
        }
    }

    /**
     * 获取SD卡存储路径
     *
     * @return
     */
    public static String getSdCardFloder(String floder) {
        // The root is chosen only once: external storage when it is mounted, otherwise the app
        // cache path from getExternalCacheDir.
        if (StringUtil.isEmpty(cacheDir)) {
            if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
                cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            if (StringUtil.isEmpty(cacheDir)) {
                cacheDir = getExternalCacheDir();
            }
        }
        File shareLocalCache = new File(cacheDir + File.separator + floder);
        if (!shareLocalCache.exists()) {
            shareLocalCache.mkdirs();
        }
        // The trailing separator lets callers append a file name directly; for example, floder
        // "logs" yields "<root>/logs/".
        return shareLocalCache.getAbsolutePath() + File.separator;
    }

    public static String getExternalStorage(String strPICTURES) {

        // Passing "PICTURES" resolves to "<root>/daydayup/ptxx_PICTURES/".
        return getSdCardFloder("daydayup" + File.separator + "ptxx_" + strPICTURES);
    }


    /**
     * 获取SD卡缓存路径
     *
     * @return
     */
    public static String getExternalCacheDir() {

        Context context = getAppContext();

        // This local variable shadows the cacheDir field, so this method never fills the shared
        // cache.
        String cacheDir;
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        if (StringUtil.isEmpty(cacheDir)) {
            // Fallback path used when neither cache directory gives a path.
            cacheDir = "/Android/data/cache";
        }
        File shareLocalCache = new File(cacheDir);
        if (!shareLocalCache.exists()) {
            shareLocalCache.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 计算分组数（向上取整）
     */

    public static int getGroupNum(int total, int divNum) {
        // Rounds up: 10 items in groups of 3 gives 3 with remainder 1, so the result is 4. A
        // divNum of zero throws ArithmeticException.
        int ret = total / divNum;
        if (total % divNum != 0) ret++;
        return ret;
    }

    /**
     * 打电话
     *
     * @param context
     */

    public static void callPhone(final Context context, final String tel) {
        if (StringUtil.isEmpty(tel)) {
            return;
        }

        // Both phone permissions must be granted before the dial screen opens. ACTION_DIAL only
        // fills in the number; the user still has to place the call.
        GPermisson.with(context)
                .permisson(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
                .callback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                        context.startActivity(intent);

                    }

                    // The rationale and rejection callbacks are empty, so a denied request
                    // silently does nothing.
                    @Override
                    public void shouldShowRational(String permission) {

                    }

                    @Override
                    public void onPermissonReject(String permission) {

                    }
                }).request();


    }

    public static void startService(Intent service) {
        // From API 26, services started in the background must be started as foreground services,
        // which then have to call startForeground soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getAppContext().startForegroundService(service);
        } else {
            getAppContext().startService(service);
        }
    }

    /**
     * 打开短信界面，发送短信
     */

    public static void sendSms(Context context, String tel) {
        // A missing number still opens the SMS composer, just with no recipient.
        tel = StringUtil.isEmpty(tel) ? "" : tel;
        Intent intent = new Intent(
                Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + tel));
        context.startActivity(intent);
    }

    /**
     * 成功true，失败false
     *
     * @param context
     * @param email
     * @return
     */

    public static boolean sendEmail(Context context, String email) {
        // Returns false only when building or starting the chooser throws; it cannot tell whether
        // a mail was actually sent.
        boolean flag = true;
        try {

            String[] reciver = new String[]{email};

            Intent iemail = new Intent(Intent.ACTION_SEND);
            iemail.setType("message/rfc822");
            iemail.putExtra(Intent.EXTRA_EMAIL, reciver);
            context.startActivity(Intent.createChooser(iemail, "请选择邮件发送软件"));

        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }

        return flag;

    }

    /**
     * 查看是否是华为手机
     *
     * @return
     */

    public static boolean isHuaweiPhone() {

        String phoneBrand = android.os.Build.BRAND;
        boolean isHuawei = false;
        try {
            // Matches either of two brand strings, ignoring case; any exception leaves the result
            // false.
            if (phoneBrand.equalsIgnoreCase("huawei") || phoneBrand.equalsIgnoreCase("honor")) {
                isHuawei = true;
            }
        } catch (Exception e) {
        }
        return isHuawei;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context) {
        if (context != null) {
            //使虚拟键盘隐藏的方法
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
            // The context must be an Activity, because it is cast to read the focused view. If no
            // view has focus, nothing is hidden.
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
