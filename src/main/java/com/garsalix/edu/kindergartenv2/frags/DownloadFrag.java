/*
 * Shows the downloadable class files as a list and lets the user download, open or delete each
 * one. Fragment_Load sets up a shared download record store, a FileDownLoader built on that store,
 * and an in-memory map of saved download records keyed by file path. BindItemView copies saved
 * progress into each row and wires the row's button and long press. The button opens the local
 * copy when it exists, or starts a download when it does not. A long press deletes both the local
 * file and its record.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dorneza.all.model.DownloadBean;
import cn.dorneza.all.model.IListEntity;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.DownloadInfo;
import com.garsalix.edu.kindergartenv2.download.FileDownLoader;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.FileUtils;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.SyncFile;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.io.File;
import java.util.HashMap;

public class DownloadFrag extends ListViewBaseFragment<IListEntity<DownloadBean>, DownloadBean> {
	private FileDownLoader mDownLoader = null;
	private DownloadInfo mDao;
	private HashMap<String, DownloadBean> Beanmap = null;

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.download_center);
		mLayout_View_item = R.layout.download_list_item;
		mApiUrl = HttpUrl.new_getClassFilesList;
		mDao = DownloadInfo.getInstance();
		// The downloader shares mDao with this fragment, so records it writes are the ones
		// deleteDownLoadItem later removes.
		mDownLoader = new FileDownLoader(mDao);
		// The map is read once, when the fragment loads. BindItemView looks up rows in it by
		// getFilePath(), and deleteDownLoadItem removes entries from it.
		Beanmap = mDao.getDownLoadList();
		
	}
	/**
	 * The action waits until the user confirms. The local file, found from the last part of the
	 * path, is then deleted whether or not the record delete succeeds. The in-memory bean and map
	 * are reset only when mDao reports that the record was removed.
	 */
	private void deleteDownLoadItem(DownloadBean bean){
		Confirm(R.string.delete_download_file,new ToastUtil.OnDailogClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = bean.getFilePath();
				if(!TextUtils.isEmpty(url)){
					String name = StringUtil.getFileName(url);
					File file =  new File(LocalCookie.getLocalPath(name));
					if (file.exists()){
						file.delete();
					}
				}
				if(mDao.deleteDownload(bean.getFilePath())){
					// Setting down to 0 lets BindItemView take the next saved progress again,
					// because it only copies from the map while down is 0.
					bean.setDown(0);
					Beanmap.remove(bean.getFilePath());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	
	}

	@Override
	protected View BindItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView.getTag() == null) {
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.id_name);
			holder.time = (TextView) convertView.findViewById(R.id.id_time);
			holder.size = (TextView) convertView.findViewById(R.id.id_size);
			holder.button = (TextView) convertView.findViewById(R.id.id_download);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.id_progress_bar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row's data comes from mEntityBean, not from position.
		final DownloadBean bean = mEntityBean;

		holder.name.setText(bean.getFileName());

		holder.time.setText(bean.getCreateTime());

		holder.size.setText(bean.getFileSize());
		
		DownloadBean down = Beanmap.get(bean.getFilePath());
		// Saved progress is copied only while the bean shows 0 bytes down, so a running download's
		// live count is never overwritten by the older stored value.
		if(down != null && bean.getDown() ==0){
			bean.setDown(down.getDown());
			bean.setSize(down.getSize());
		}

		// A size of 0 would divide by zero, so the bar shows 0 instead. For example, 512 down of
		// 2048 gives 512*100/2048 = 25. The long literal makes the multiplication run in long
		// arithmetic.
		if (bean.getSize() != 0) {
			holder.bar.setProgress((int) (bean.getDown() * 100L / bean.getSize()));
		} else {
			holder.bar.setProgress(0);
		}

		mDownLoader.updateProgress(bean, holder.bar, holder.button);
		final ViewHolder bindHolder = holder;
		holder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = bean.getFilePath();
				// An empty path shows the file-not-exists toast. Otherwise an existing local copy
				// is opened and a missing one is downloaded into the same row's bar and button.
				if (!TextUtils.isEmpty(url)) {
					String name = StringUtil.getFileName(url);
					File file = new File(LocalCookie.getLocalPath(name));
					if (file.exists()) {
						Intent intent = new Intent();
						// NEW_TASK lets the viewer activity start in its own task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						Uri uri = Uri.fromFile(new File(LocalCookie.getLocalPath(name)));
						int type = FileUtils.getFileType(bean.getFilePath());
						if(type == SyncFile.TYPE_FILE_VIDEO){
							intent.setDataAndType(uri, "video/*");
						}else  if(type == SyncFile.TYPE_FILE_PHOTO){
							intent.setDataAndType(uri, "image/*");
						}else  if(type == SyncFile.TYPE_FILE_AUDIO){
							intent.setDataAndType(uri, "audio/*");
						}else  if(type == SyncFile.TYPE_FILE_DOC){
							intent.setDataAndType(uri, "application/msword");//.doc
						}else  if(type == SyncFile.TYPE_FILE_TXT){
							intent.setDataAndType(uri,"text/plain");
						}else{
							intent.setDataAndType(uri, "*/*");
						}
						startActivity(intent);
					} else {
						mDownLoader.download(bean, bindHolder.bar, bindHolder.button);
					}
				} else {
					ToastUtil.showMessage(R.string.file_not_exits);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String url = bean.getFilePath();
				if (!TextUtils.isEmpty(url)) {
					String name = StringUtil.getFileName(url);
					File file = new File(LocalCookie.getLocalPath(name));
					// Deletion is offered only when the file is already on disk. Returning false
					// leaves the long press unconsumed.
					if (file.exists()) {
							deleteDownLoadItem(bean);
					}
				}
				return false;
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView size;
		TextView time;
		TextView button;
		ProgressBar bar;
	}

}
