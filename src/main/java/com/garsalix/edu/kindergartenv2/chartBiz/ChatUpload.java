/*
 * Sends one chat message and reports how it ended. A message with an upload path has its file
 * compressed and uploaded to Qiniu storage, and its content is then set from the returned key
 * before it is published through MessageService. A message without a path is published at once.
 * Published messages wait in mPublishing by local id until MessageService broadcasts a result
 * back, which the inner receiver turns into onSuccess or onFailure. Each outcome updates the MUC
 * or BBS message table and notifies the listener.
 */
package com.garsalix.edu.kindergartenv2.chartBiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.MsgListEntity;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;
import com.garsalix.edu.kindergartenv2.Manifest;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.BBSMessage;
import com.garsalix.edu.kindergartenv2.data.MUCMessage;
import com.garsalix.edu.kindergartenv2.service.MessageService;
import com.garsalix.edu.kindergartenv2.util.FileUtils;
import com.garsalix.edu.kindergartenv2.util.HttpUtil;
import com.garsalix.edu.kindergartenv2.util.JsonUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class ChatUpload {
	/**
	 * Receives each final result: updateID is the message's local database id, and on failure
	 * errorMsg is the network_error string.
	 */
	public interface UploadListener {
		public void SendFinish(boolean isOk, MsgBean msg, String errorMsg, long updateID);
	}

	/**
	 * Each sendMessage call replaces these fields. A return broadcast names its message by local id
	 * and sets them to that message, kept in mPublishing from its publish until its result.
	 */
	private UploadListener mListener;
	private MsgBean m_msg;
	private long m_LocalId;
	private HashMap<Long, MsgBean> mPublishing = new HashMap<Long, MsgBean>();
	private UploadManager uploadManager = HttpUtil.uploadManager;

	public void sendMessage(MsgBean bean, UploadListener callbackListener) {
		mListener = callbackListener;
		m_msg = bean;
		m_LocalId = m_msg.g_LocalId();
		LogUtil.d("sendMessage m_LocalId========================>" + m_LocalId);
		doSend();
	}

	public ChatUpload() {
		// The receiver is registered with the MIPUSH_RECEIVE permission, so only broadcasters
		// holding that permission reach onReceive.
		if (mqttReceiver == null) {
			mqttReceiver = new MsgBroadcastReceiver();
			ShareApp.getInstance().registerReceiver(mqttReceiver,
					new IntentFilter(MessageService.MESSAGE_RETURNBACK_ACTION), Manifest.permission.MIPUSH_RECEIVE, null);
		}
	}

	private void doSend() {
		// The upload result belongs to this message, even when another is sent meanwhile.
		final MsgBean msg = m_msg;
		// Only a message with a non-empty upload path goes through storage; plain text goes
		// straight to publishing.
		if (!StringUtil.isEmpty(m_msg.g_UpFilePath())) {// 多媒体消息
			LogUtil.d("doSend_1:" + m_msg.g_UpFilePath());
			File file = new File(m_msg.g_UpFilePath());
			if (file.exists()) {
				LogUtil.d("file exists:" + file);
				// The Etag of these same returned bytes names the stored object, so identical
				// content gives the same key on the same day.
				byte[] imgbyte = FileUtils.FileZipByte(file, null);
				String fname = file.getName();
				try {
					// The key is "chat_" + date folders yy/MM/dd/ + Etag hash + extension; if
					// building it throws, the plain file name is kept as the key.
					fname = "chat_" + TimeUtil.getDateTimeNow("yy/MM/dd/")
							+ Etag.data(imgbyte) + FileUtils.getExtension(fname);
				} catch (Exception e) {
				}
				uploadManager.put(imgbyte, fname, LocalCookie.getLoginInfo()
						.getQiniuChatToken(), new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject res) {
						if (info.isOK()) {
							String upFilePath = key;
							if (msg.getMsgType() == MsgListEntity.PRT_VOICE) {// 已有内容以逗号结尾时追加文件路径
								// For a voice message whose content is "a," and key k, the content
								// becomes "a,k"; content without a trailing comma is replaced by
								// k.
								if (msg.getAllContent().endsWith(",")) {
									msg.setAllContent(msg.getAllContent()
											+ upFilePath);
								} else {
									msg.setAllContent(upFilePath);
								}
							} else {
								msg.setAllContent(upFilePath);
							}
							postMqttMsg(msg);
						} else {
							LogUtil.e("chat uploadManager", key + " 上传失败:"
									+ info.error);
							// An upload failure marks the captured message failed without
							// publishing it.
							postMsgError(msg);
						}
					}
				}, null);
			} else {
				postMsgError(m_msg);
			}
		} else {
			postMqttMsg(m_msg);
		}
	}

	/*************************** 发送回调 *************************************/
	void onSuccess(String messageId, long timestamp) {
		// m_msg here is the message the receiver just took from mPublishing, not necessarily the
		// last one passed to sendMessage.
		m_msg.setMsgId(messageId);
		m_msg.setTimestamp(timestamp);
		m_msg.setStatus(1); // 发送成功
		try {
			if (!StringUtil.isEmpty(m_msg.g_UpFilePath())) {
				File file = new File(m_msg.g_UpFilePath());
				// Only files whose names start with ptstemp_ are deleted after delivery; other
				// source files stay.
				if (file.getName().startsWith("ptstemp_") && file.exists()) {
					file.delete();
				}
			}
		} catch (Exception ex) {
			LogUtil.d("delete file error :" + ex.toString());
		}
		LogUtil.d(getClass().getSimpleName(),
				"onSuccess ID:" + m_msg.g_LocalId() + " getStatus: "
						+ m_msg.getStatus());
		if (m_msg.isMucMsg) {
			MUCMessage.updateMsg(m_msg);
		} else {
			BBSMessage.updateMsg(m_msg);
		}
		if (mListener != null) {
			mListener.SendFinish(true, m_msg, "", m_LocalId);
		}
	}

	void onFailure(String exception) {
		LogUtil.d("post error :" + exception);
		postMsgError(m_msg);
	}

	void postMqttMsg(MsgBean msg) {
		String msgBody = JsonUtil.toJSONString(msg);
		// The message is recorded before Publish so that a result broadcast for this local id can
		// find it; only the receiver removes the entry.
		mPublishing.put(msg.g_LocalId(), msg);
		MessageService.Publish(ShareApp.getInstance(), msg.getRecvID(),
				msg.isMucMsg, msgBody, true, msg.g_LocalId());
	}

	void postMsgError(MsgBean msg) {
		msg.setStatus(3); // 发送失败
		if (msg.isMucMsg) {
			MUCMessage.updateMsg(msg);
		} else {
			BBSMessage.updateMsg(msg);
		}
		// The error text is always network_error, whatever caused the failure.
		if (mListener != null) {
			mListener.SendFinish(false, msg,
					StringUtil.getString(R.string.network_error), msg.g_LocalId());
		}
	}

	/**** 这个只是mqtt 消息广播的receiver -- MessageService 中回传的广播 **********/
	MsgBroadcastReceiver mqttReceiver;

	private class MsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("MsgBroadcastReceiver onReceive========================>");
			// A broadcast whose localId (default -1) is not pending is ignored, including a second
			// result for an id already removed.
			if (intent != null && mPublishing.containsKey(intent.getLongExtra("localId", -1))) {
				m_msg = mPublishing.remove(intent.getLongExtra("localId", -1));
				m_LocalId = m_msg.g_LocalId();
				// A missing MqttBack extra counts as failure; a missing timestamp becomes 0.
				boolean isOk = intent.getBooleanExtra("MqttBack", false);
				if (isOk) {
					String messageId = intent.getStringExtra("messageId");
					long timestamp = intent.getLongExtra("timestamp", 0);
					onSuccess(messageId, timestamp);
				} else {
					onFailure(intent.getStringExtra("ErrorMsg"));
				}
			}
		}
	}
}
