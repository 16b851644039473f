/*
 * Uploads a post's images one at a time to Qiniu storage, then submits the post form with the
 * returned keys, reporting each stage through the owning service's handler. runImpl drives the
 * run: doInBackground compresses each image into memory once, then uploads each one through
 * upLoadImage and postFile with up to three tries. Meanwhile onProgress turns byte progress into a
 * percentage. If every image succeeds, the keys are joined into the imgUrls parameter and AqClient
 * posts the form. Any failure parks the task in the app's fail list, so a tapped notice reruns the
 * same object and resumes where it stopped.
 */
package com.garsalix.edu.kindergartenv2.service;

import android.os.Message;
import android.os.RecoverySystem;

import cn.dorneza.all.model.HttpStatus;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.events.DataChangeEvent;
import com.garsalix.edu.kindergartenv2.events.ProgressChangeEvent;
import com.garsalix.edu.kindergartenv2.http.AqClient;
import com.garsalix.edu.kindergartenv2.http.IAqCallBack;
import com.garsalix.edu.kindergartenv2.util.FileUtils;
import com.garsalix.edu.kindergartenv2.util.HttpUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Upload progress from postFile reaches onProgress, the RecoverySystem.ProgressListener method.
 */
public class UploadBBsThread extends MyThreadRunnable implements RecoverySystem.ProgressListener {
    private int mUploadingProcess = 0;
    /**
     * Sum of the compressed image sizes in bytes, used as the progress denominator. It is raised
     * if retries send more bytes than it holds.
     */
    private long totalLength = 0;
    private long uploadedLength = 0;
    private int mTotalSize = 0;
    private int formType = -1;
    /**
     * Written by the Qiniu completion callback on another thread and read after the latch, hence
     * volatile.
     */
    private volatile String strReturn;

    /**
     * 1-based index of the image being uploaded. It is kept across a retry so the loop restarts at
     * the image that failed.
     */
    private int currentIndex = 1;
    private Map<String, Object> params;
    private List<String> photoPaths;
    private String postUrl;
    private StringBuilder mImageParams;
    private UploadBBsService m_context;
    private int threadID;
    private int notificationId;
    private UploadManager uploadManager = HttpUtil.uploadManager;
    /**
     * Compressed bytes per image, at the same index as photoPaths, with null where a file was
     * missing.
     */
    private ArrayList<byte[]> UploadList;

    /**
     * Bits packed into ProgressChangeEvent and read by UploadBBsService.NoticeMessage.
     */
    public static final int FLAG_ShowProcess = 0x02;
    public static final int FLAG_AutoCancel = 0x04;
    public static final int FLAG_RetryUpload = 0x08;

    public UploadBBsThread(UploadBBsService context, Map<String, Object> _params, List<String> _pPaths, String pUrl, int fType,
                           int tid) {
        this.m_context = context;
        this.params = _params;
        this.photoPaths = _pPaths;
        this.postUrl = pUrl;
        this.formType = fType;
        this.threadID = tid;
        // The hash code serves as the notification id, the fail-list key and the code the service
        // tracks, so all of this task's notices update one notification.
        notificationId = this.hashCode();
        mImageParams = new StringBuilder();
        currentIndex = 1;
    }

    /**
     * Packs the booleans into flag bits, so showProcess plus autoCancel gives 0x06. The event goes
     * to the service's handler, which builds the notification off this worker thread.
     */
    private void NoticeMessage(String ntitle, String msg, int count,
                               boolean showProcess, boolean autoCancel, boolean retry) {
        int flag = 0;
        if (showProcess)
            flag |= FLAG_ShowProcess;
        if (autoCancel)
            flag |= FLAG_AutoCancel;
        if (retry)
            flag |= FLAG_RetryUpload;
        ProgressChangeEvent ev = new ProgressChangeEvent(notificationId,
                ntitle, msg, count, flag);
        Message noticeMsg = new Message();
        noticeMsg.obj = ev;
        this.m_context.myHandler.sendMessage(noticeMsg);
    }

    private Boolean doInBackground() {
        Boolean res = true;
        try {
            mTotalSize = 0;
            // photoPaths is set to null just before the form is posted. A retry after a failed
            // post therefore skips this block with res still true, and runImpl resends the form
            // using the imgUrls already in params.
            if (this.photoPaths != null) {
                mTotalSize = photoPaths.size();
                if (mTotalSize > 0) {
                    NoticeMessage(m_context.getString(R.string.prepare, threadID), m_context.getString(R.string.send_progress) + mUploadingProcess + "%",
                            mUploadingProcess, true, false, false);
                    // After a run that read any bytes, totalLength stays above zero, so a retry
                    // reuses the compressed bytes instead of reading the files again.
                    if (totalLength <= 0)
                        getTotalLength();
                    // Starts at currentIndex - 1, which is 0 on a fresh task. If a five-image task
                    // failed on the third image, currentIndex is 3, so the retry starts at index 2
                    // with the first two keys still in mImageParams.
                    for (int i = currentIndex - 1; i < mTotalSize; i++) {
                        currentIndex = i + 1;
                        LogUtil.d(this.getClass().getSimpleName(), notificationId + " doInBackground size:" + mTotalSize + " len:" + totalLength + " index:" + currentIndex);
                        NoticeMessage(m_context.getString(R.string.uploading, threadID) + "(" + currentIndex + "/"
                                        + mTotalSize + ")", m_context.getString(R.string.share_progress) + mUploadingProcess + "%",
                                mUploadingProcess, true, false, false);

                        int times = 0;
                        // Up to three attempts per image, one second apart. An empty result,
                        // including one for a missing file's null entry, counts as a failed
                        // attempt.
                        while (times < 3) {
                            String resPath = upLoadImage(i);
                            if (!StringUtil.isEmpty(resPath)) {
                                LogUtil.d(this.getClass().getSimpleName(), notificationId + " doInBackground ok:" + resPath);
                                mImageParams.append(resPath + ",");
                                break;
                            } else {
                                LogUtil.d(this.getClass().getSimpleName(), notificationId + " doInBackground error: " + currentIndex
                                        + " times: " + times);
                                times++;
                                Thread.sleep(1000);
                            }
                        }
                        // times reaches 3 only when all three attempts failed. Returning false
                        // leaves currentIndex on this image for a retry.
                        if (times > 2) {
                            LogUtil.d(this.getClass().getSimpleName(), notificationId + " doInBackground return:" + currentIndex
                                    + " times: " + times);
                            return false;
                        }
                    }
                    // Drops the trailing comma, so "k1,k2," becomes "k1,k2".
                    if (currentIndex == mTotalSize && mImageParams.length() > 0) {
                        String imgStr = mImageParams.toString().substring(0,
                                mImageParams.length() - 1);
                        this.params.put("imgUrls", imgStr);
                    } else {
                        res = false;
                    }

                }
            }
        } catch (Exception e) {
            LogUtil.e(this.getClass().getSimpleName(), notificationId + " error ", e);
            LogUtil.d(this.getClass().getSimpleName(), notificationId + " error_1");
            res = false;
        }
        return res;
    }

    /**
     * Called after a successful post. Empties the keys, paths, parameters and compressed bytes,
     * and resets the progress counters and index.
     */
    public void clearAll() {
        if (mImageParams.length() > 0) {
            mImageParams.delete(0, mImageParams.length());
            mImageParams.trimToSize();
        }
        if (photoPaths != null) {
            photoPaths.clear();
            photoPaths = null;
        }
        if (params != null) {
            params.clear();
            params = null;
        }
        try {
            if (UploadList != null) {
                UploadList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUploadingProcess = 0;
        totalLength = 0;
        uploadedLength = 0;
        currentIndex = 1;
    }

    @Override
    public void runImpl() {
        boolean result = doInBackground();
        LogUtil.d(this.getClass().getSimpleName(), notificationId + " runImpl over: " + result);
        // A failed upload or a failed post moves the task to the fail list. On success, the paths
        // are dropped before posting so that a later retry resends only the form.
        if (!result) {
            RetryUpload();
        } else {
            if (this.photoPaths != null) {
                this.photoPaths.clear();
                photoPaths = null;
            }
            LogUtil.d(this.getClass().getSimpleName(), notificationId + " postUrl: " + postUrl + " params: " + params);
            NoticeMessage(m_context.getString(R.string.shareing), m_context.getString(R.string.shareing), 100, true, false, false);
            AqClient.with(this.m_context)
                    .post(postUrl, params,
                            new IAqCallBack<HttpStatus>() {

                                @Override
                                public void onHttpSuccess(HttpStatus bean) {
                                    try {
                                        // Only a state of true counts as success. A false state,
                                        // or an exception while handling it, falls through to
                                        // RetryUpload. Success also posts a DataChangeEvent of
                                        // this form type on EventBus.
                                        if (bean.getState() == true) {
                                            NoticeMessage(m_context.getString(R.string.shareing),
                                                    m_context.getString(R.string.action_success), 0, false, true, false);
                                            bean.setMessage("PushMsgArrived");
                                            EventBus.getDefault().post(new DataChangeEvent(formType, bean));
                                            clearAll();
                                            m_context.stopMySelf(notificationId);
                                            return;
                                        } else {
                                            LogUtil.d(this.getClass().getSimpleName(), notificationId + " onHttpSuccess " + bean.getMessage());
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(this.getClass().getSimpleName(), notificationId + " error_7 ", e);
                                    }
                                    RetryUpload();
                                }

                                @Override
                                public void onHttpStarted() {
                                }

                                @Override
                                public void onHttpFailure(Exception ex) {
                                    LogUtil.e(this.getClass().getSimpleName(), notificationId + " error_8 ", ex);
                                    RetryUpload();
                                }
                            });
        }
    }

    /**
     * Resets the progress counters because a retry resends the failed image from its start.
     * currentIndex, the keys and the compressed bytes are kept. The task is stored under the same
     * id that the retry notice sends back to the service.
     */
    private void RetryUpload() {
        mUploadingProcess = 0;
        uploadedLength = 0;
        ShareApp.getInstance().AddFailList(notificationId, this);
        NoticeMessage(m_context.getString(R.string.clicktoRetry, threadID), m_context.getString(R.string.action_fail), 0, false, false, true);
        m_context.stopMySelf(notificationId);
    }

    /**
     * Returns the stored key, or an empty string on failure. A result of 10 characters or fewer
     * counts as a failure. After a successful upload, files whose names start with ptstemp_ are
     * deleted.
     */
    private String upLoadImage(int i) {
        try {
            LogUtil.d(this.getClass().getSimpleName(), notificationId + " upLoadImage " + i);
            String resImgPath = postFile(i);
            if (!StringUtil.isEmpty(resImgPath) && resImgPath.length() > 10) {
                File file = new File(photoPaths.get(i));
                if (file.exists() && file.getName().startsWith("ptstemp_")) {
                    file.delete();
                }
                return resImgPath;
            }
        } catch (Exception e) {
            LogUtil.e(this.getClass().getSimpleName(), notificationId + " upLoadImage error ", e);
        }
        return "";
    }

    /**
     * Blocks this worker thread on a latch until Qiniu's completion callback runs or 30 seconds
     * pass. If the callback has not run by then, the field is still the empty string set just
     * before the upload, so the attempt counts as failed.
     */
    private String postFile(int i) {
        String strReturn = "";
        byte[] imgbyte = UploadList.get(i);
        if (imgbyte != null && imgbyte.length >= 1) {

            try {
                final CountDownLatch signal = new CountDownLatch(1);
                // The key is built from a date path from TimeUtil and the Etag hash of the bytes,
                // so identical bytes on the same date get the same key.
                final String fNameStr = "qiniu_"
                        + TimeUtil.getDateTimeNow("yy/MM/dd/")
                        + Etag.data(imgbyte) + ".jpg";
                this.strReturn = "";
                final int filelen = imgbyte.length;
                final String upToken = LocalCookie.getLoginInfo().getQiniuToken();
                uploadManager.put(imgbyte, fNameStr, upToken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key,
                                                 ResponseInfo info, JSONObject res) {
                                // res包含hash、key等信息，具体字段取决于上传策略的设置
                                if (info.isOK()) {
                                    UploadBBsThread.this.strReturn = key;
                                } else {
                                    LogUtil.e("qiniu uploadManager", key + " 上传失败:" + info.error);
                                }
                                signal.countDown();
                            }
                        }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            // Qiniu reports a fraction from 0 to 1. It is converted to bytes and
                            // only the increase is passed on: 200000 bytes at 0.25 and then 0.5
                            // sends 50000 twice. lastLen starts at zero for each upload.
                            int lastLen = 0;

                            @Override
                            public void progress(String key, double percent) {
                                int thisLen = (int) (filelen * percent);
                                if (thisLen > lastLen) {
                                    onProgress(thisLen - lastLen);
                                    lastLen = thisLen;
                                }
                            }
                        }, null));
                signal.await(30000, TimeUnit.MILLISECONDS);
                strReturn = this.strReturn;
            } catch (Exception ex) {
                LogUtil.e(this.getClass().getSimpleName(), notificationId + " writeOutputStream ", ex);
                strReturn = "";
            }
        }
        return strReturn;
    }

    @Override
    public void onProgress(int length) {
        uploadedLength += length;
        if (totalLength < uploadedLength) {
            totalLength = uploadedLength;
        }
        // Integer percentage of all compressed bytes, so 250000 of 1000000 gives 25. A notice goes
        // out only when it rises, at most about 100 per run. Raising totalLength above keeps the
        // figure at or below 100 when retries resend bytes.
        int iProcess = (int) (((double) uploadedLength / totalLength) * 100);
        if (iProcess > mUploadingProcess) {
            mUploadingProcess = iProcess;
            NoticeMessage(m_context.getString(R.string.uploading, threadID) + "(" + currentIndex + "/"
                            + mTotalSize + ")", m_context.getString(R.string.share_progress) + mUploadingProcess + "%",
                    mUploadingProcess, true, false, false);
        }
    }

    /**
     * Compresses each file with FileUtils.FileZipByte and keeps the result in memory, adding null
     * for a missing path so indexes still match photoPaths. Progress is measured against these
     * compressed sizes.
     */
    private void getTotalLength() {
        totalLength = 0;
        if (photoPaths != null && photoPaths.size() > 0) {
            UploadList = new ArrayList<>();
            ArrayList<Long> cSize = new ArrayList<>();
            for (String path : photoPaths) {
                File file = new File(path);
                if (file != null && file.exists() && file.isFile()) {
                    byte[] imgbyte = FileUtils.FileZipByte(file, cSize);
                    UploadList.add(imgbyte);
                    totalLength += imgbyte.length;
                } else {
                    UploadList.add(null);
                }
            }
            cSize.clear();
        }
    }
}
