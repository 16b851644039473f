/*
 * Turns chat-screen actions into outgoing messages. Picked images and location results become
 * MsgBeans, which doSendMessage fills with sender and receiver data, saves to the MUC or BBS
 * message table, and hands to a single ChatUpload. Results reach the rest of the app as
 * ACTION_MSG_POSTBACK broadcasts sent by SendFinish: once right after saving, and again when
 * ChatUpload reports delivery or failure. setChatPanl must be called before sending, because the
 * receiver and the group flag are read from that panel.
 */
package com.garsalix.edu.kindergartenv2.chartBiz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.MsgListEntity;
import cn.dorneza.all.model.UserBean_New;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.BBSMessage;
import com.garsalix.edu.kindergartenv2.data.MUCMessage;
import com.garsalix.edu.kindergartenv2.frags.ChartPanlFrag;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.io.File;

public class MsgBusiness implements ChatUpload.UploadListener {

    /**
     * The current chat panel; its mIsMuc and mTalkUser decide where doSendMessage sends.
     */
    private ChartPanlFrag chatPanl;

    public ChartPanlFrag getChatPanl() {
        return chatPanl;
    }

    public void setChatPanl(ChartPanlFrag cPanl) {
        this.chatPanl = cPanl;
    }

    private static MsgBusiness instance;
    /**
     * Created once with the singleton, so its receiver and pending map are shared by every send.
     */
    private ChatUpload ChatSend = null;
    /**
     * While set, sendPhotos and doSendMessage do nothing.
     */
    private boolean mSending;

    private MsgBusiness() {
        ChatSend = new ChatUpload();
        mSending = false;
    }

    public static MsgBusiness getInstance() {
        // The instance is created lazily on the first call; later calls return the same object.
        if (instance == null) {
            instance = new MsgBusiness();
        }
        return instance;
    }

    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("requestCode:" + requestCode);
        // Cancelled results are ignored, as are request codes other than 1001 and 1003.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 1001 is handled as a picked image: its URI is resolved to a file path
                // and sent as a photo.
                case 1001:
                    if (data != null) {
                        Uri uri = data.getData();
                        String path = getUrlPath(uri);
                        if (!StringUtil.isEmpty(path)) {
                            File file = new File(path);
                            sendPhotos(file);
                        }
                    }
                    break;
                case 1003:
                    if (data != null) {
                        // For 1003 the "_id" extra becomes the content of a location message;
                        // without that extra nothing is sent.
                        if (data.hasExtra("_id")) {
                            String text = data.getStringExtra("_id");
                            MsgBean bean = new MsgBean();
                            bean.setAllContent(text);
                            bean.setMsgType(MsgListEntity.PRT_LOCATION);
                            doSendMessage(bean);
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Maps a content URI to a file path through the MediaStore DATA column. If the query returns
     * null, or a cursor without that column or without a row, it falls back to the URI path; a null
     * URI gives "".
     */
    private String getUrlPath(Uri uri) {
        String path = "";
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = ShareApp.getInstance().getContentResolver()
                    .query(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndex(projection[0]);
                path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : uri.getPath();
                cursor.close();
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * 发送照片
     */
    public void sendPhotos(File file) {
        LogUtil.d("sendPhotos:" + file);
        if (!mSending) {
            // The file must exist and be a regular file; a directory or a missing file shows
            // action_fail.
            if (file != null && file.isFile() && file.exists()) {
                try {
                    MsgBean bean = new MsgBean();
                    // The upload path is set and the content left empty, so ChatUpload uploads the
                    // file and fills the content with the storage key.
                    bean.s_UpFilePath(file.getPath());
                    bean.setMsgType(MsgListEntity.PRT_PHOTO);
                    bean.setAllContent("");
                    doSendMessage(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(R.string.action_fail);
                }
            } else {
                ToastUtil.showMessage(R.string.action_fail);
            }
        }
    }

    @Override
    public void SendFinish(boolean isOK, MsgBean msg, String ErrorMsg,
                           long updateID) {
        // The extras isOK, MsgBean, error and updateID carry the result to any receiver of
        // ACTION_MSG_POSTBACK.
        Intent intent = new Intent(Constants.ACTION_MSG_POSTBACK);
        intent.putExtra("isOK", isOK);
        intent.putExtra("MsgBean", msg);
        intent.putExtra("error", ErrorMsg);
        intent.putExtra("updateID", updateID);
        ShareApp.getInstance().sendBroadcast(intent);
    }

    public void doSendMessage(MsgBean msg) {
        if (!mSending) {
            UserBean_New loginUser = LocalCookie.getUser();
            // Sender fields come from the logged-in user and receiver fields from
            // chatPanl.mTalkUser; the conversation id is that user's getMessage value.
            msg.setStuID(loginUser.getUserID());
            msg.setUserName(loginUser.getUserName());
            msg.setUserPhoto(loginUser.getSmallPhotoPath());
            msg.setUserType(loginUser.getUserType());
            msg.isMucMsg = chatPanl.mIsMuc;
            LogUtil.e("doSendMessage isMucMsg:" + msg.isMucMsg);
            msg.setRecvID(chatPanl.mTalkUser.getUserID());
            msg.setRecvName(chatPanl.mTalkUser.getUserName());
            msg.setRecvPhoto(chatPanl.mTalkUser.getSmallPhotoPath());
            msg.setRecvUType(chatPanl.mTalkUser.getUserType());
            msg.setConvId(chatPanl.mTalkUser.getMessage());
            // mSending is cleared at the end of this method while the upload and publish carry on
            // afterwards, so it covers only this call's own run.
            mSending = true;
            msg.setStatus(2); // 即将发送
            long updateID;
            updateID = msg.g_LocalId();// 立即保存本地数据库
            // A local id of 0 or less means a new message: it gets the current time and a new row,
            // whose id is stored back. For example, id 0 with an insert returning 42 leaves the
            // bean with local id 42.
            if (updateID <= 0) {
                msg.setMsgTime(TimeUtil.getDateTimeNow());
                if (msg.isMucMsg) {
                    updateID = MUCMessage.insertMessage(msg);
                } else {
                    updateID = BBSMessage.insertMessage(msg);
                }
                msg.s_LocalId(updateID);
            } else {
                // A positive id means a resend: the existing row is updated with pending status
                // and the message is flagged isRepeat.
                msg.isRepeat = true;
                if (msg.isMucMsg) {
                    MUCMessage.updateMsg(msg);
                } else {
                    BBSMessage.updateMsg(msg);
                }
            }
            if (updateID > 0) {
                // This isOK=true only shows the pending message (a new one with id -1, so it is
                // appended). Delivery is reported later by ChatUpload with status 1 or 3.
                SendFinish(true, msg, "", msg.isRepeat ? updateID : -1); // 立即刷新界面
                LogUtil.d("MsgBusiness:" + updateID + " getStatus: " + msg.getStatus());
                // This object is passed as the listener, so the later delivery result comes back
                // through SendFinish.
                ChatSend.sendMessage(msg, this);
            } else {
                // An insert result of 0 or less stops the send with opreation_failed, and nothing
                // is published.
                ToastUtil.showMessage(R.string.opreation_failed);
            }
            mSending = false;
        }
    }
}
