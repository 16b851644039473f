/*
 * Shows one notice in full inside a HoloBaseFragment, fills it with text, images and attachments,
 * and lets the user reply and send a receipt. Fragment_Load sets the detail API URL and the
 * download helpers, LoadView inflates the layout and wires the reply toolbar, and LoadUI renders
 * the loaded NoticeBean. Replies and receipts both go through PostData, with request codes 101 and
 * 102, and PostBack uses that code to pick the follow-up. A Runnable on the shared handler asks
 * the user to confirm a receipt, and onDestroyView removes it.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dorneza.all.model.DownloadBean;
import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.NoticeBean;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.adapter.ImgGridAdapter;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.DownloadInfo_Notice;
import com.garsalix.edu.kindergartenv2.download.FileDownLoader;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.FileUtils;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.SyncFile;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.view.CommitToolbar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class NoticeDetailFrag extends HoloBaseFragment<NoticeBean> {

	/**
	 * Built in Fragment_Load over mDao, and shared by every attachment row for progress display
	 * and downloads.
	 */
	private FileDownLoader mDownLoader = null;

	private CommitToolbar commitbar;
	private DownloadInfo_Notice mDao;

	/**
	 * The reply button opens the reply list only when mKeyID is non-empty; the send button posts
	 * the toolbar's text as a reply.
	 */
	CommitToolbar.btnOnClickListener listener = new CommitToolbar.btnOnClickListener() {

		@Override
		public void onClick(View v, String msgStr) {
			switch (v.getId()) {
			case R.id.commit_btn_reply:
				if (!StringUtil.isEmpty(mKeyID)) {
					Bundle bundle = new Bundle();
					bundle.putString("_id", mKeyID);
					showFragment(NoticeReplyListFrag.class, bundle);
				}
				break;
			case R.id.commit_btn_send:
				doCommitAction(mKeyID, msgStr);
				break;
			}
		}

	};

	@Override
	protected void Fragment_Load() {
		// Resetting isAskTaskAdd here means the delayed receipt prompt is scheduled again on the
		// first LoadUI after each load.
		mTitle = getString(R.string.content_details);
		mApiUrl = HttpUrl.new_getBroadCastDetails;
		mainFrmCode = NoticeListFrag.class.hashCode();
		this.isAskTaskAdd = false;// 添加回执检测

		mDao = DownloadInfo_Notice.getInstance();
		mDownLoader = new FileDownLoader(mDao);
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		// The layout argument is ignored and notice_detail_main is always inflated; commitbar must
		// be bound here because LoadUI and PostBack use it.
		convertView = super.LoadView(inflater, container, R.layout.notice_detail_main);
		commitbar = (CommitToolbar) convertView.findViewById(R.id.CommitToolbar);
		commitbar.setListener(listener);

		return convertView;
	}

	@Override
	protected void PostBack(HttpStatus bean, int requestCode) {
		// Code 101 is a reply. On success the shown count goes up by one instead of reloading the
		// notice.
		if (requestCode == 101) {
			if (bean.getState()) {
				commitbar.setReplyCount(commitbar.getReplyCount() + 1);

			}
		} else if (requestCode == 102) {
			// Code 102 is a receipt. On success the notice is marked as no longer receiptable, so
			// the prompt won't be posted again, and the server's new receipt count is taken from
			// the result content when present.
			if (bean.getState()) {
				mEntityBean.setIsCanReceipt(false);
				if (!StringUtil.isEmpty(bean.getResultContent())) {
					mEntityBean.setReceiptedCount(Integer.parseInt(bean.getResultContent()));
				}

				// Re-rendering refreshes the title-bar badge; isAskTaskAdd is already true, so no
				// new delayed prompt is scheduled.
				LoadUI(mEntityBean);
			}
		}

	}

	private void doCommitAction(String id, String content) {

		// An empty id shows a failure toast and sends nothing.
		if (StringUtil.isEmpty(id)) {
			ToastUtil.showMessage(R.string.action_fail);
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("id", id);
		PostData(params, HttpUrl.new_replyBroadCast, 101);
	}

	private void doReceipt() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", mKeyID);
		PostData(params, HttpUrl.new_createReceipt, 102);
	}

	/**
	 * Makes LoadUI schedule the delayed receipt prompt only once per Fragment_Load.
	 */
	private boolean isAskTaskAdd;
	/**
	 * Shows a confirm dialog; confirming sends the receipt through doReceipt.
	 */
	private Runnable askForReceipt = new Runnable() {

		@Override
		public void run() {
			Confirm(R.string.notice_receipt, new ToastUtil.OnDailogClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					doReceipt();
				}
			});

		}
	};

	@Override
	public void onDestroyView() {
		// Drops a pending prompt so the dialog can't appear after the view is gone.
		handler.removeCallbacks(askForReceipt);
		super.onDestroyView();
	}

	@Override
	protected void LoadUI(final NoticeBean bean) {

		if (bean.getIsNeedReceipt()) {
			// The badge is capped at 99, so a count of 150 shows "99".
			int num = bean.getReceiptedCount();
			if (num > 99) {
				num = 99;
			}

			// The title button cancels any pending prompt and, if a receipt is still allowed,
			// posts the prompt at once. It then opens the receipt list with the notice's type code
			// and id.
			mTitleBar.setRightButton(R.drawable.n_receipt, String.valueOf(num), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.removeCallbacks(askForReceipt);
					if (bean.getIsCanReceipt()) {
						handler.post(askForReceipt);
					}
					Bundle bundle = new Bundle();
					bundle.putInt("typecode", bean.getTypeCode());
					bundle.putString("_id", mKeyID);

					showFragment(NoticeReceiptListFrag.class, bundle);

				}
			});

			if (!this.isAskTaskAdd) {
				if (bean.getIsCanReceipt()) {
					handler.removeCallbacks(askForReceipt);
					// The first render of a receiptable notice asks for a receipt after 5000 ms,
					// unless the user or onDestroyView cancels it first.
					handler.postDelayed(askForReceipt, 5000);
				}

				this.isAskTaskAdd = true;
			}
		}

		if (bean.isAllowReply()) {
			commitbar.setVisibility(View.VISIBLE);
			commitbar.setReplyCount(bean.getReplyCount());
		} else {
			commitbar.setVisibility(View.GONE);
		}

		aqClient.id(R.id.n_detail_title).text(bean.getTitle());
		aqClient.id(R.id.n_detail_time).text(bean.getCreateTime());
		aqClient.id(R.id.n_detail_person).text(bean.getCreaterName());
		aqClient.id(R.id.n_detail_type).text(bean.getTypeName());

		StringUtil.getSpannable(aqClient.id(R.id.n_detail_content).getTextView(), bean.getContent());

		// The content view carries its raw text as a tag for the long-click copy listener.
		aqClient.id(R.id.n_detail_content).tag(bean.getContent()).longClicked(onCopyClickLisener);

		// The grid is hidden and its adapter cleared first, so a re-render without images shows
		// none from an earlier render.
		aqClient.id(R.id.n_detail_gvImg).gone();
		aqClient.id(R.id.n_detail_gvImg).getGridView().setAdapter(null);
		if (bean.getSmallImgs() != null && bean.getSmallImgs().size() > 0) {
			aqClient.id(R.id.n_detail_gvImg).visible();
			ImgGridAdapter adapter = new ImgGridAdapter(getActivity(), bean.getSmallImgs());
			aqClient.id(R.id.n_detail_gvImg).getGridView().setAdapter(adapter);
		}

		// Both file containers are hidden first and shown again only when the notice has files;
		// rows are rebuilt after removeAllViews.
		aqClient.id(R.id.n_detail_files).gone();
		LinearLayout lay = (LinearLayout) convertView.findViewById(R.id.n_detail_files_in);
		aqClient.id(lay).gone();

		if (bean.getFiles() != null && bean.getFiles().size() > 0) {
			lay.removeAllViews();
			aqClient.id(R.id.n_detail_files).visible();
			aqClient.id(lay).visible();

			for (final DownloadBean downBean : bean.getFiles()) {
				downBean.setCreateTime(bean.getCreateTime());
				final View vFile = getLayoutInflater().inflate(R.layout.download_list_item);

				// If a stored download record exists and this bean reports 0 bytes downloaded, the
				// stored downloaded bytes and total size are copied in.
				DownloadBean dBean = mDao.getDownLoadBean(downBean.getFilePath());
				if (dBean != null) {
					if (downBean.getDown() == 0) {
						downBean.setDown(dBean.getDown());
						downBean.setSize(dBean.getSize());
					}
				}

				final ViewHolder holder = new ViewHolder();
				holder.name = (TextView) vFile.findViewById(R.id.id_name);
				holder.time = (TextView) vFile.findViewById(R.id.id_time);
				holder.size = (TextView) vFile.findViewById(R.id.id_size);
				holder.button = (TextView) vFile.findViewById(R.id.id_download);
				holder.bar = (ProgressBar) vFile.findViewById(R.id.id_progress_bar);

				holder.name.setText(downBean.getFileName());
				holder.time.setText(downBean.getCreateTime());
				holder.size.setText(downBean.getFileSize());

				// Percent is down*100L/size; for example 512 of 2048 bytes gives 25. The long
				// keeps the product from overflowing, and a size of 0 shows 0.
				if (downBean.getSize() != 0) {
					holder.bar.setProgress((int) (downBean.getDown() * 100L / downBean.getSize()));
				} else {
					holder.bar.setProgress(0);
				}

				mDownLoader.updateProgress(downBean, holder.bar, holder.button);

				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The local file name comes from the URL. An existing local copy is opened
						// with ACTION_VIEW, otherwise the file is downloaded; an empty URL only
						// shows a toast.
						String url = downBean.getFilePath();
						if (!TextUtils.isEmpty(url)) {

							String name = StringUtil.getFileName(url);

							File file = new File(LocalCookie.getLocalPath(name));

							if (file.exists()) {
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								Uri uri = Uri.fromFile(new File(LocalCookie.getLocalPath(name)));
								int type = FileUtils.getFileType(downBean.getFilePath());
								if (type == SyncFile.TYPE_FILE_VIDEO) {
									intent.setDataAndType(uri, "video/*");
								} else if (type == SyncFile.TYPE_FILE_PHOTO) {
									intent.setDataAndType(uri, "image/*");
								} else if (type == SyncFile.TYPE_FILE_AUDIO) {
									intent.setDataAndType(uri, "audio/*");
								} else if (type == SyncFile.TYPE_FILE_DOC) {
									intent.setDataAndType(uri, "application/msword");
								} else if (type == SyncFile.TYPE_FILE_TXT) {
									intent.setDataAndType(uri, "text/plain");
								} else {
									intent.setDataAndType(uri, "*/*");
								}

								startActivity(intent);

							} else {
								mDownLoader.download(downBean, holder.bar, holder.button);

							}
						} else {
							ToastUtil.showMessage(R.string.file_not_exits);

						}
					}
				});

				// A long press offers deletion only when a local copy exists, and returns false so
				// the event isn't consumed.
				vFile.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						String url = downBean.getFilePath();
						if (!TextUtils.isEmpty(url)) {
							String name = StringUtil.getFileName(url);
							File file = new File(LocalCookie.getLocalPath(name));
							if (file.exists()) {
								deleteDownLoadItem(downBean, holder.button);
							}
						}
						return false;
					}
				});

				lay.addView(vFile);
			}

		}
	}

	/**
	 * Holds one attachment row's views so the row's click handlers can reach its button and
	 * progress bar.
	 */
	private static class ViewHolder {

		TextView name;
		TextView time;
		TextView size;
		TextView button;
		ProgressBar bar;
	}

	/**
	 * After confirmation, deletes the local file and then the stored record. Only when the record
	 * deletion succeeds are the bean's progress reset to 0 and the button relabeled.
	 */
	private void deleteDownLoadItem(final DownloadBean bean, final TextView btn) {
		Confirm(R.string.delete_download_file, new ToastUtil.OnDailogClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = bean.getFilePath();
				if (!TextUtils.isEmpty(url)) {
					String name = StringUtil.getFileName(url);
					File file = new File(LocalCookie.getLocalPath(name));
					if (file.exists()) {
						file.delete();
					}
				}
				if (mDao.deleteDownload(bean.getFilePath())) {

					bean.setDown(0);
					btn.setText("下载");
				}

			}
		});

	}


}
