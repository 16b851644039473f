/*
 * Uploads an image file's bytes to Qiniu storage under a key built from today's date and a content
 * hash. After the upload it either posts the key on the EventBus or sends it to an app server
 * endpoint. The upload and the server post are both asynchronous, so callers learn the outcome
 * only through DataChangeEvent posts and toasts. The upload token is read from the stored login
 * info, so that info must already be present.
 */
package com.garsalix.edu.kindergartenv2.util;

import cn.dorneza.all.model.HttpStatus;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.events.DataChangeEvent;
import com.garsalix.edu.kindergartenv2.http.AqClient;
import com.garsalix.edu.kindergartenv2.http.IAqCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.app.Activity;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Created once when the class loads and shared by every upload. It targets the single host in
     * a string resource, over plain HTTP.
     */
    public static UploadManager uploadManager = new UploadManager(new Configuration.Builder()
            .zone(new FixedZone(new String[]{StringUtil.getString(R.string.qiniu_upload_host)})).useHttps(false).build());

    /**
     * An empty uploadUrl skips the server call entirely. A formType of -1 suppresses the event
     * that follows a successful server post, but not the event on the no-URL path.
     */
    public static void doUploadImgAction(final Activity cxt, final String userId, final File file, final int formType, final String uploadUrl) {
        //上传
        byte[] imgbyte = FileUtils.FileZipByte(file, null);
        // The yy/MM/dd/ part groups keys by upload day, and the Etag hash ties the key to the
        // content. Identical bytes uploaded on the same day therefore produce the same key.
        final String fNameStr = "qiniu_" + TimeUtil.getDateTimeNow("yy/MM/dd/") + Etag.data(imgbyte) + FileUtils.getExtension(file.getName());
        // The trailing null is the upload-options argument. The completion handler receives the
        // key and the response info.
        uploadManager.put(imgbyte, fNameStr, LocalCookie.getLoginInfo().getQiniuToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    // With no server endpoint, the key is wrapped in a fresh HttpStatus and posted
                    // at once, with no toast.
                    if (StringUtil.isEmpty(uploadUrl)) {
                        HttpStatus bean = new HttpStatus();
                        bean.setResultContent(fNameStr);
                        EventBus.getDefault().post(new DataChangeEvent(formType, bean));
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    // An empty userId or the literal "updateBgImg" stores the key as
                    // familyImgPath. Any other userId sends it as headerImgPath together with that
                    // userId.
                    if (StringUtil.isEmpty(userId) || userId.equals("updateBgImg")) {
                        params.put("familyImgPath", fNameStr);
                    } else {
                        params.put("userId", userId);
                        params.put("headerImgPath", fNameStr);
                    }
                    AqClient.with(cxt).post(uploadUrl, params, new IAqCallBack<HttpStatus>() {
                        @Override
                        public void onHttpStarted() {

                        }

                        @Override
                        public void onHttpSuccess(HttpStatus bean) {
                            // The server's own state flag decides success; an HTTP-level success
                            // alone is not enough.
                            if (bean.getState()) {
                                // Only files whose name starts with "ptstemp_" are removed once
                                // the server accepts the key. Other files are left in place.
                                if (file.exists() && file.getName().startsWith("ptstemp_")) {
                                    file.delete();
                                }
                                if (formType != -1) {
                                    bean.setResultContent(fNameStr);
                                    EventBus.getDefault().post(new DataChangeEvent(formType, bean));
                                }
                                ToastUtil.showMessage(R.string.action_success);
                            } else {
                                ToastUtil.showMessage(bean.getMessage());
                            }
                        }

                        @Override
                        public void onHttpFailure(Exception error) {
                            ToastUtil.showMessage(R.string.action_fail);
                        }
                    });
                } else {
                    // A failed upload never reaches the server call. The failure is logged and
                    // shown as a toast.
                    LogUtil.e("doUploadImgAction", key + " 上传失败:" + info.error);
                    ToastUtil.showMessage(R.string.action_fail);
                }
            }
        }, null);
    }


}
