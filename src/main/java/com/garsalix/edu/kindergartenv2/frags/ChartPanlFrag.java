/*
 * Shows a single chat conversation, either one-to-one or group as chosen by the isMucMsg argument,
 * as a pull-to-refresh list of message bubbles with text, voice, photo and location content.
 * History is fetched page by page through MessageService and merged with locally stored failed
 * sends. Two broadcast receivers drive updates: one reloads the list when a message arrives, the
 * other feeds send results into SendFinish. The active chat id is published through LocalCookie
 * while the screen is resumed, and long-press menus offer copy, delete, resend or recall depending
 * on the sender and the message status.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.MsgListEntity;
import cn.dorneza.all.model.PersonBean;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.act.ImageViewsAct;
import com.garsalix.edu.kindergartenv2.act.LocationAct;
import com.garsalix.edu.kindergartenv2.chartBiz.MsgBusiness;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.BBSMessage;
import com.garsalix.edu.kindergartenv2.data.MUCMessage;
import com.garsalix.edu.kindergartenv2.events.DataChangeEvent;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.service.MessageService;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.DensityUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.PlayVoice;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.view.ChatToolBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.baron.gpermission.GPermisson;
import me.baron.gpermission.PermissionCallback;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

@SuppressLint({ "ViewTag"})
public class ChartPanlFrag extends ListViewBaseFragment<IListEntity<MsgBean>, MsgBean>
{
	// Display width in pixels, read once in Fragment_Load and used to scale voice bubble widths by
	// duration.
	private int SCREEN_WIDTH;
	// Time of the last message whose time header was shown; changeTime compares against it and it
	// is reset to the epoch whenever page 1 is reloaded.
	private String lastTime;
	private ChatToolBar mChatBar;
	private NewMsgReceiver msgReceiver;
	private MsgPostBackReceiver postReceiver = null;

	public PersonBean mTalkUser;
	public boolean mIsMuc;

	@Override
	protected void Fragment_Load()
	{
		isDataLoad = false;
		this.mLayout_View_item = R.layout.chat_talk_item;

		DisplayMetrics dm = new DisplayMetrics();
		getSupportActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;

		// The null check keeps a repeated load from registering a second receiver; onDestroy
		// unregisters it and sets it back to null.
		if (postReceiver == null)
		{
			postReceiver = new MsgPostBackReceiver();
			getSupportActivity().registerReceiver(postReceiver, new IntentFilter(Constants.ACTION_MSG_POSTBACK), com.garsalix.edu.kindergartenv2.Manifest.permission.MIPUSH_RECEIVE, null);
		}
		LogUtil.d("onCreate===============================>" + this);
		mainFrmCode = ChatListFrag.class.hashCode();
		lastTime = TimeUtil.formatDate(new Date(1));

        GPermisson.with(getSupportActivity()).permisson(new String[]{ Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA}).callback(new PermissionCallback() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void shouldShowRational(String permisson) {
                getToastUtil().Alert("抱歉，您未授权，无法发送语音和访问相册！");
            }

            @Override
            public void onPermissonReject(String permisson) {
                getToastUtil().Alert("抱歉，您未授权，无法发送语音和访问相册！");
            }
        }).request();
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout)
	{
		View v = super.LoadView(inflater, container, R.layout.chat_listview);
		mChatBar = (ChatToolBar) v.findViewById(R.id.id_chattoolbar);
		mChatBar.loadFrom(getSupportActivity());
		return v;
	}
	
	@Override
	public PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, View convertView)
	{
		mPageIndex = 0;
		mListView = (PullToRefreshListView) convertView.findViewById(R.id.id_pull_listview);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				setLastUpdatedLabel(refreshView);

				mPageIndex++;
				onLoadDataExt();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});
		ShareApp.PullListView_AddSound(mListView);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setAdapter(getAdapter());
		return mListView;
	}

	@Override
	public void onDestroyView()
	{
		mIsMuc = false;
		ChartPanlFrag.OpenChat("");
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		if (postReceiver != null)
		{
			getSupportActivity().unregisterReceiver(postReceiver);
			postReceiver = null;
		}
		super.onDestroy();
	}
	
	// Stores the id of the open conversation under the "TalkUserID" cookie; callers pass an empty
	// string to mark that no chat is open.
	public static void OpenChat(String uid)
	{
		LocalCookie.setCookie("TalkUserID", uid);
	}
	
	@Override
	public void onResume()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			if (bundle.containsKey("_object")) mTalkUser = (PersonBean) bundle.getSerializable("_object");
			mIsMuc = bundle.getBoolean("isMucMsg");
			MessageService.setRefresh(bundle.getBoolean("isRefresh", false));
		}
		if (mTalkUser != null)
		{
			if (mTalkUser.getUserID().equals(LocalCookie.getUserID()))
			{
				super.onResume();
				ToastUtil.showMessage(R.string.data_null);
				onBackPressed();
			}
			else
			{
				setTitle(mTalkUser.getUserName());
				ChartPanlFrag.OpenChat(mTalkUser.getUserID());
				MsgBusiness.getInstance().setChatPanl(this);
				if (msgReceiver == null)
				{
					msgReceiver = new NewMsgReceiver();
					IntentFilter filter = new IntentFilter(Constants.ACTION_MSG_ARRIVED);
					this.getActivity().registerReceiver(msgReceiver, filter, com.garsalix.edu.kindergartenv2.Manifest.permission.MIPUSH_RECEIVE, null);
				}
				super.onResume();
			}
		}
		else
		{
			super.onResume();
			ToastUtil.showMessage(R.string.data_null);
			onBackPressed();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ChartPanlFrag.OpenChat("");
		if (msgReceiver != null)
		{
			this.getActivity().unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
	}

	// Applies a send result. An updateId above -1 names the local id of a row to replace in place,
	// searched from the newest end; otherwise the message is new, gets its time header and is
	// appended. A new message scrolls to the bottom; a successful replacement instead reloads page
	// 1 from the server. A failed send still updates the row, then shows ErrorMsg.
	void SendFinish(boolean isOK, MsgBean msg, String ErrorMsg, long updateId)
	{
		LogUtil.d("SendFinish" + "  updateCode:" + updateId + " isOK:" + isOK + " msgStatus:" + msg.getStatus()
				+ " msgid:" + msg.g_LocalId());
		List<MsgBean> mListData = mAdapter.getList();
		if (updateId > -1)
		{
			LogUtil.d("SendFinish" + "  getCount:" + mAdapter.getCount());
			for (int i = mListData.size() - 1; i >= 0; i--)
			{
				MsgBean m = mListData.get(i);
				if (m.g_LocalId() == updateId)
				{
					mListData.remove(m);
					mListData.add(i, msg);
					break;
				}
			}
		}
		else
		{
			AppUtil.hideSoftInput(getActivity());
			msg.MsgShowTime = changeTime(msg.getMsgTime());
			mListData.add(msg);
			// Tells the conversation list screen that its data changed so it can refresh its
			// preview.
			if (mainFrmCode > 0) EventBus.getDefault().post(new DataChangeEvent(mainFrmCode, null));
		}

		MessageService.setRefresh(true);
		mAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
		if (updateId == -1)
		{
			mListView.getRefreshableView().setSelection(mListData.size() - 1);
		}
		else if (isOK)
		{
			mPageIndex = 0;
			onLoadDataExt();//重新检索数据
		}
		if (!isOK) ToastUtil.showMessage(ErrorMsg);
	}

	private void onLoadDataExt()
	{
		try
		{
			long timestamp = 0;
			if (mPageIndex <= 1)
			{
				mPageIndex = 1;
				lastTime = TimeUtil.formatDate(new Date(1));
			}
			else
			{
				if (getAdapter() != null && getAdapter().getCount() > 0)
				{
					MsgBean bean = getAdapter().getItem(0);
					timestamp = bean.getTimestamp();
				}
			}
			MessageService.getChatDetailArray(mTalkUser.getUserID(), mIsMuc, mTalkUser.getMessage(), timestamp,
					mPageIndex, 20, new MessageService.IMsgCallback()
					{

						@Override
						public void done(List<MsgBean> msgList)
						{
							// Time headers are computed in the order the page is received,
							// continuing from the current lastTime.
							ArrayList<MsgBean> listData = new ArrayList<MsgBean>();
							if (msgList != null && msgList.size() > 0)
							{
								listData.addAll(msgList);
								if (listData != null && listData.size() > 0)
								{
									for (MsgBean b : listData)
									{
										if (b != null) b.MsgShowTime = changeTime(b.getMsgTime());
									}
								}
							}

							// Only a fresh load merges locally stored failed sends, from the group
							// or the one-to-one store, so they stay visible after a reload.
							if (mPageIndex <= 1)
							{
								ArrayList<MsgBean> failData;
								if (mIsMuc)
									failData = MUCMessage.queryAllFail(mTalkUser.getUserID());
								else
									failData = BBSMessage.queryAllFail(mTalkUser.getUserID());
								if (failData != null && failData.size() > 0) listData.addAll(failData);
							}
							if (listData != null)
							{
								// The adapter receives the page index so page 1 replaces the list
								// and later pages are placed in front of it.
								mAdapter.putReverseData(listData, mPageIndex, listData.size());
							}
							if (mListView != null)
							{
						        Handler handler = new Handler(); 
						        // Ends the refresh spinner and, on page 1, scrolls to the last row
						        // so the newest message is visible.
						        handler.post(new Runnable() { 
						            @Override 
						            public void run() {
										mListView.onRefreshComplete();
										if (mPageIndex == 1 && mAdapter.getCount() > 0)
											mListView.getRefreshableView()
												.setSelection((mAdapter.getCount() - 1));
						            } }); 
							}
						}
					});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private String changeTime(String time)
	{
		if (!StringUtil.isEmpty(time))
		{
			if (!StringUtil.isEmpty(time))
			{
				Date lastdt = TimeUtil.parseDate(lastTime);
				Date thisdt = TimeUtil.parseDate(time);
				if (lastdt != null && thisdt != null)
				{
					long diff = Math.abs(thisdt.getTime() - lastdt.getTime());
					long tenMinutes = 1000 * 60 * 10;
					if (diff > tenMinutes)
					{
						lastTime = time;
					}
					else
					{
						time = "";
					}
				}
			}
		}
		return time;
	}

	@SuppressLint("ViewTag")
	@Override
	public View BindItemView(int position, View layout, ViewGroup parent)
	{
		if (mEntityBean != null)
		{
			ViewHolder holder;
			MsgBean bean = mEntityBean;
			final String sendID = bean.getStuID();
			if (!mUserID.equalsIgnoreCase(sendID))
			{
				// A separate holder is cached under each half's id, because the same recycled row
				// may be bound for either side over time.
				if (layout.getTag(R.id.replyer) == null)
				{
					holder = new ViewHolder();
					holder.time = (TextView) layout.findViewById(R.id.id_msg_time);
					holder.myselfContainer = layout.findViewById(R.id.replyer);
					holder.chatContainer = layout.findViewById(R.id.replyFrame);
					holder.myselfLogo = (ImageView) layout.findViewById(R.id.replyerLogo);
					holder.replyName = (TextView) layout.findViewById(R.id.replyName);
					holder.myselfContent = (TextView) layout.findViewById(R.id.replyContent);
					holder.myselfLocation = (TextView) layout.findViewById(R.id.replyLocation);
					holder.myselfImage = (ImageView) layout.findViewById(R.id.replyImage);
					holder.myselfDuration = (TextView) layout.findViewById(R.id.replyTime);
					holder.voiceView = layout.findViewById(R.id.replyImg_panle);
					layout.setTag(R.id.replyer, holder);
				}
				else
					holder = (ViewHolder) layout.getTag(R.id.replyer);
				layout.findViewById(R.id.myself).setVisibility(View.GONE);
			}
			else
			{
				if (layout.getTag(R.id.myself) == null)
				{
					holder = new ViewHolder();
					holder.time = (TextView) layout.findViewById(R.id.id_msg_time);
					holder.myselfContainer = layout.findViewById(R.id.myself);
					holder.chatContainer = layout.findViewById(R.id.myselfFrame);
					holder.myselfLogo = (ImageView) layout.findViewById(R.id.myselfLogo);
					holder.myselfContent = (TextView) layout.findViewById(R.id.myselfContent);
					holder.myselfLocation = (TextView) layout.findViewById(R.id.myselfLocation);					
					holder.myselfImage = (ImageView) layout.findViewById(R.id.myselfImage);
					holder.myselfDuration = (TextView) layout.findViewById(R.id.myselfTime);
					holder.voiceView = layout.findViewById(R.id.myselfImg_panle);
					holder.myselfSendType = (TextView) layout.findViewById(R.id.myselfSendType);
					layout.setTag(R.id.myself, holder);
				}
				else
					holder = (ViewHolder) layout.getTag(R.id.myself);
				layout.findViewById(R.id.replyer).setVisibility(View.GONE);
			}
			// Type 100 is drawn as a one-line notice in the time view with the bubble hidden; for
			// the user's own message the notice text is fixed instead of taken from the content.
			if (bean.getMsgType() == 100)
			{
				String delStr = bean.getAllContent();
				if (mUserID.equalsIgnoreCase(sendID))
					delStr = "我撤回了一条消息";
				holder.time.setText(delStr);
				holder.time.setVisibility(View.VISIBLE);
				holder.myselfContainer.setVisibility(View.GONE);
			}
			else
			{
				if (StringUtil.isEmpty(bean.MsgShowTime))
					holder.time.setVisibility(View.GONE);
				else
				{
					holder.time.setText(bean.MsgShowTime);
					holder.time.setVisibility(View.VISIBLE);
				}
				holder.myselfContainer.setVisibility(View.VISIBLE);
				// All optional views are reset first because a recycled row may still show content
				// from another message type.
				holder.myselfContent.setVisibility(View.GONE);
				holder.myselfImage.setVisibility(View.GONE);
				holder.myselfLocation.setVisibility(View.GONE);
				holder.myselfDuration.setVisibility(View.GONE);
				holder.myselfLogo.setImageBitmap(null);
				holder.myselfImage.setImageBitmap(null);
				// Only the own-message half has a send-state view. Status 3 shows the
				// failed-resend icon, any other status above 1 shows the sending label, and 1 or
				// below hides it.
				if (holder.myselfSendType != null && mUserID.equalsIgnoreCase(sendID))
				{
					if (bean.getStatus() > 1)
					{
						if (bean.getStatus() == 3)
						{
							holder.myselfSendType.setText("");
							holder.myselfSendType.setBackgroundResource(R.drawable.msg_state_fail_resend);
						}
						else
						{
							holder.myselfSendType.setText("发送中");
							holder.myselfSendType.setBackgroundResource(android.R.color.transparent);
						}
						holder.myselfSendType.setVisibility(View.VISIBLE);
					}
					else
						holder.myselfSendType.setVisibility(View.GONE);
				}
				if (holder.replyName != null) holder.replyName.setText(bean.getUserName());
				mImageLoader.loadImage(bean.getUserPhoto(), holder.myselfLogo, R.drawable.loading_img_people);
				holder.myselfLogo.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Bundle bundle = new Bundle();
						bundle.putString("_userid", sendID);
						showFragment(UserCenterFrag.class, bundle);
					}

				});
				ViewGroup.LayoutParams lp = holder.voiceView.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				MsgBean msg = mEntityBean;
			
				int type = msg.getMsgType();
				switch (type)
				{
				case MsgListEntity.PRT_TEXT:// 文字
					StringUtil.getSpannable(holder.myselfContent, msg.getAllContent());
					holder.myselfContent.setVisibility(View.VISIBLE); /* 文字显示 */
					break;				
				case MsgListEntity.PRT_LOCATION:// 位置
					holder.myselfImage.setVisibility(View.VISIBLE);
					mImageLoader.loadImage(R.drawable.location_msg,holder.myselfImage);
					// getLocationArray returns either null or exactly three parts, so index 2, the
					// place name, exists whenever the array does.
					String[] loc = getLocationArray(msg);
					if (loc != null&&loc.length>1)
					{
						holder.myselfLocation.setVisibility(View.VISIBLE);
						holder.myselfLocation.setText(loc[2]);//位置名称
					}
					break;
				case MsgListEntity.PRT_VOICE:// 语音					
					// Voice content begins with the duration in seconds before the first comma.
					// The bubble width is the screen width less 110dp, scaled by seconds out of
					// 60, and used only when it exceeds 50dp. For example, at 1080px width and
					// density 3: (1080 - 330) * 30 / 60 = 375px, above 150px, so a 30-second clip
					// gets 375px. A 10-second clip gives 125px and keeps WRAP_CONTENT.
					String content = msg.getAllContent();
					if (content != null && content.contains(","))
					{
						String time = content.substring(0, content.indexOf(","));
						if (!StringUtil.isEmpty(time))
						{
							int sec = Integer.valueOf(time);
							holder.myselfDuration.setVisibility(View.VISIBLE);
							holder.myselfDuration.setText(time + "''");
							if (SCREEN_WIDTH > 0 && sec > 0)
							{
								int pix = SCREEN_WIDTH - DensityUtil.dip2px(getActivity(), 110);
								pix = pix * sec / 60;
								if (pix > DensityUtil.dip2px(getActivity(), 50)) lp.width = pix;
							}
						}
					}
					holder.myselfImage.setVisibility(View.VISIBLE);

					String path = "";
					// The user's own voice message uses the uploaded file when it exists;
					// otherwise the cached file named after the last "/" of the content is used.
					if (mUserID.equalsIgnoreCase(msg.getStuID()))
					{
						path = msg.g_UpFilePath();
					}
					File file = null;
					if (!StringUtil.isEmpty(path))
					{
						file = new File(path);
					}
					if (file == null || !file.exists())
					{
						String name = msg.getAllContent();
						if (!StringUtil.isEmpty(name))
						{
							name = name.substring(name.lastIndexOf("/") + 1);
						}
						path = LocalCookie.getLocalPath(name);
					}
					int resid = 0;
					int animid = 0;
					if (mUserID.equalsIgnoreCase(sendID))
					{
						resid = R.drawable.bg_msg_mysel;
						animid = R.anim.voice_playing_to;
					}
					else
					{
						resid = R.drawable.bg_msg_reply1;
						animid = R.anim.voice_playing_from;
					}
					// Shows the idle bubble unless PlayVoice reports this path as playing into
					// this view, so scrolling keeps a running animation.
					if (!PlayVoice.getInstance().isPlaying(holder.myselfImage, path, animid))
					{
						holder.myselfImage.setImageResource(resid); 
					}
					break;				
				case MsgListEntity.PRT_PHOTO:// 图片
					holder.myselfImage.setVisibility(View.VISIBLE);
					String imgurl = msg.g_UpFilePath();
					// Photos prefer the local upload file when it exists and otherwise load the
					// content as a remote image.
					if (StringUtil.isEmpty(imgurl))
					{
						mImageLoader.loadImage(msg.getAllContent(), holder.myselfImage);
					}
					else
					{
						File f = new File(imgurl);
						if (f.exists())
						{
							mImageLoader.loadImage(new File(imgurl), holder.myselfImage);
						}
						else
						{
							mImageLoader.loadImage(msg.getAllContent(), holder.myselfImage);
						}
					}
					break;
				}
				// For type 1 the long-press goes on the text view; for any other type the bubble
				// container takes click and long-press. Each path clears the listeners of the
				// other view so a recycled row keeps no stale handler.
				if (type != 1)// 非文字
				{
					holder.myselfContent.setOnLongClickListener(null);
					holder.myselfContent.setTag(null);
					holder.chatContainer.setTag(msg);
					holder.chatContainer.setOnLongClickListener(onLongClickLisener);
					holder.chatContainer.setOnClickListener(itemClickListener);
				}
				else
				{
					holder.chatContainer.setOnLongClickListener(null);
					holder.chatContainer.setOnClickListener(null);
					holder.myselfContent.setTag(msg);
					holder.myselfContent.setOnLongClickListener(onLongClickLisener);
				}
			}	
		}
		return layout;
	}

	// Opens a bubble's content using the MsgBean stored in the container tag by BindItemView. The
	// user's own messages first try the uploaded file path.
	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			MsgBean bean = (MsgBean) v.getTag();
			if (bean != null)
			{
				String path = "";
				if (mUserID.equalsIgnoreCase(bean.getStuID()))
				{
					path = bean.g_UpFilePath();
				}
				File file = null;
				if (!StringUtil.isEmpty(path))
				{
					file = new File(path);
				}
				switch (bean.getMsgType())
				{
				case MsgListEntity.PRT_VOICE:// 语音
					ImageView voiceImage;
					int resid = 0;					
					if (!mUserID.equalsIgnoreCase(bean.getStuID()))
					{
						voiceImage = (ImageView) v.findViewById(R.id.replyImage);
						voiceImage.setImageResource(R.anim.voice_playing_from);
						resid = R.drawable.bg_msg_reply1;
					}
					else
					{
						voiceImage = (ImageView) v.findViewById(R.id.myselfImage);
						voiceImage.setImageResource(R.anim.voice_playing_to);
						resid = R.drawable.bg_msg_mysel;
					}
					// Without a usable upload file, the cached copy named after the last "/" of
					// the content is tried; that path also becomes the download target.
					if (file == null || !file.exists())
					{
						String name = bean.getAllContent();
						if (!StringUtil.isEmpty(name))
						{
							name = name.substring(name.lastIndexOf("/") + 1);
						}
						path = LocalCookie.getLocalPath(name);
						file = new File(path);
					}
					if (file != null && file.exists())
					{
						PlayVoice.getInstance().Playing(path, voiceImage, resid);
					}
					else
					{
						String url = bean.getAllContent();
						// The download URL is whatever follows the first comma, after the seconds
						// prefix. When it plays, the download is saved into the cache file so
						// later taps play it locally.
						url = url.substring(url.indexOf(",")+1);
						if (!StringUtil.isEmpty(url))
						{
							try
							{
								final ImageView view = voiceImage;
								final int idleResId = resid;
								aqClient.download(HttpUrl.getUrl(url), file, new AjaxCallback<File>()
								{
									@Override
									public void callback(String url, File f, AjaxStatus status)
									{
										if (f != null)
										{
											PlayVoice.getInstance().Playing(f.getAbsolutePath(), view,idleResId);
										}
										else
										{
											// A null file with a 2xx status shows a generic error;
											// other statuses show the code in the message.
											if (status.getCode() >= 200 && status.getCode() < 300)
												ToastUtil.showMessage(R.string.downnetwork_error);
											else
												ToastUtil.showMessage(R.string.downnetwork_error_reson,
														status.getCode());
										}
									}
								});
							}
							catch (Exception e)
							{
								ToastUtil.showMessage(R.string.downnetwork_error);
							}
						}
						else
						{
							ToastUtil.showMessage(R.string.file_not_exits);
						}
					}
					break;
				case MsgListEntity.PRT_PHOTO:// 图片
					if (file == null || !file.exists())
					{
						// Without a local file, the content URL is used with "/s_" replaced by
						// "/b_" before it is opened in the image viewer.
						path = bean.getAllContent().replace("/s_", "/b_");
					}
					if (!StringUtil.isEmpty(path))
					{
						ArrayList<String> list = new ArrayList<String>();
						list.add(path);
						Intent i = new Intent();
						i.setClass(getActivity(), ImageViewsAct.class);
						i.putExtra("image_browse_from_bbs", true);
						i.putStringArrayListExtra("image_browse_extras", list);
						startActivity(i);
					}
					else
					{
						ToastUtil.showMessage(R.string.file_not_exits);
					}
					break;
				case MsgListEntity.PRT_LOCATION:// 位置
					String[] loc = getLocationArray(bean);
					if (loc != null)
					{
						Intent intent = new Intent(getSupportActivity(), LocationAct.class);
						intent.putExtra("_x_point", Double.parseDouble(loc[0]));
						intent.putExtra("_y_point", Double.parseDouble(loc[1]));
						intent.putExtra("_map_name", loc[2]);
						startActivity(intent);
					}
					break;
				}
			}
		}
	};
	// Labels of the menu currently open in showListDialog; the dialog's click index is read back
	// from this list, so it is rebuilt before every show.
	List<CharSequence> fitems = new ArrayList<CharSequence>();
	
	// Splits location content on commas and accepts only exactly three parts, used as x, y and
	// place name. For example, "1.5,2.5,Park" gives three parts, while "1.5,2.5" or a name that
	// itself holds a comma gives null.
	private String[] getLocationArray(MsgBean bean)
	{
		String text = bean.getAllContent();
		if (!StringUtil.isEmpty(text))
		{
			String[] ss = text.split(",");
			if (ss != null && ss.length == 3)
			{
				return ss;
			}
		}
		return null;
	}

	// On each arrival it saves the message timestamp under "LastEndTime_ChatMsg", notifies the
	// conversation list, flags MessageService to refresh and reloads page 1.
	class NewMsgReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.hasExtra("msgEntity"))
			{
				MsgBean msg = (MsgBean) intent.getSerializableExtra("msgEntity");
				if (msg != null) LocalCookie.saveObject(msg.getTimestamp(), "LastEndTime_ChatMsg");
			}
			if (mainFrmCode > 0) EventBus.getDefault().post(new DataChangeEvent(mainFrmCode, null));	
			MessageService.setRefresh(true);
			mPageIndex = 0;
			onLoadDataExt();
		}
	}

	// Turns the send-result broadcast into a SendFinish call; a missing isOK counts as failure,
	// and a missing updateID is -1, which SendFinish treats as a new message to append.
	class MsgPostBackReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean isok = intent.getBooleanExtra("isOK", false);
			MsgBean msg = (MsgBean) intent.getSerializableExtra("MsgBean");
			String error = intent.getStringExtra("error");
			long updateID = intent.getLongExtra("updateID", -1);
			SendFinish(isok, msg, error, updateID);
		}
	}

	// Builds the long-press menu. For the user's own messages, status below 2 offers recall, while
	// higher statuses offer delete and resend. Text messages also get copy. With no item, such as
	// a non-text message from someone else, no dialog is shown.
	private void showListDialog(final MsgBean bean)
	{
		fitems.clear();
		if (mUserID.equalsIgnoreCase(bean.getStuID()))
		{
			if (bean.getStatus() < 2)
				fitems.add("撤回");
			else
			{
				fitems.add(getString(R.string.text_delete));
				fitems.add(getString(R.string.text_reSend));
			}
		}
		if (bean.getMsgType() == MsgListEntity.PRT_TEXT)
		{
			fitems.add(getString(R.string.text_copy));
		}
		if (fitems.size() >= 1)
		{
			CharSequence[] items = new CharSequence[fitems.size()];
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(fitems.toArray(items), new DialogInterface.OnClickListener()
			{
				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					String txt = fitems.get(which).toString();
					// Menu choices are matched by label text, so each check must use the same
					// strings that were added to fitems above.
					if (txt.equalsIgnoreCase(getString(R.string.text_delete)))
					{
						// Deletes only the local row by its local id, from the group or one-to-one
						// store, and removes it from the adapter only if the store reports
						// success.
						if (mIsMuc)
						{
							if (MUCMessage.deleteById(bean.g_LocalId()))
							{
								mAdapter.Remove(bean);
							}
						}
						else
						{
							if (BBSMessage.deleteById(bean.g_LocalId()))
							{
								mAdapter.Remove(bean);
							}
						}
					}
					else if (txt.equalsIgnoreCase(getString(R.string.text_copy)))
					{
						// Newer platforms use the content clipboard API; older ones fall back to
						// the text-only clipboard manager.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
						{
							ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							c.setPrimaryClip(ClipData.newPlainText("simple text", bean.getAllContent()));
						}
						else
						{
							android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(bean.getAllContent());
						}
						ToastUtil.showMessage("文字复制成功！");
					}
					else if (txt.equalsIgnoreCase(getString(R.string.text_reSend)))
					{
						MsgBusiness.getInstance().doSendMessage(bean);
					}
					else if (txt.equalsIgnoreCase("撤回"))
					{
						// Recall asks the server to delete the message; on success it notifies the
						// conversation list and reloads page 1 so the withdrawn notice replaces
						// the bubble.
						MessageService.deleteMessage(mTalkUser.getUserID(), bean, new MessageService.IDelCallback()
						{

							@Override
							public void done(boolean isOk)
							{
								if (isOk)
								{
									if (mainFrmCode > 0) EventBus.getDefault().post(new DataChangeEvent(mainFrmCode, null));	
									MessageService.setRefresh(true);
									mPageIndex = 0;
									onLoadDataExt();
								}
								else
									ToastUtil.showMessage("出错了,撤回失败!");
							}
						});
					}
				}
			}).create();
			builder.show();
		}
	}

	// Reads the MsgBean tag set in BindItemView; returning true consumes the press so the click
	// listener does not also fire.
	private View.OnLongClickListener onLongClickLisener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			MsgBean bean = (MsgBean) v.getTag();
			showListDialog(bean);
			return true;
		}
	};

	// Views of one half of a chat row. replyName exists only for incoming messages and
	// myselfSendType only for the user's own, so each stays null in the other half's holder.
	private class ViewHolder
	{
		public TextView time;
		public View myselfContainer;
		public View chatContainer;
		public ImageView myselfLogo;
		public TextView replyName;
		public TextView myselfContent;
		public TextView myselfLocation;
		public ImageView myselfImage;
		public TextView myselfDuration;
		public View voiceView;
		public TextView myselfSendType;
	}
}
