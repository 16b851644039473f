/*
 * Downloads the files named by a DownloadBean's path to local storage on background tasks, and
 * keeps a row's ProgressBar and TextView in step with each download. A static map keyed by the
 * path holds the running task for each file. download() starts a task on the first call and
 * cancels it on the next, and updateProgress() rebinds a running task to fresh views. Each task
 * streams the body into a .tmp file and reports byte counts to the DownloadInfo and percentages
 * through MyFilterInputStream. It renames the file to its final name only when the transfer is
 * complete.
 */
package com.garsalix.edu.kindergartenv2.download;

import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dorneza.all.model.DownloadBean;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.DownloadInfo;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class FileDownLoader {

	/**
	 * Receives the size when a transfer starts and the running byte count after each written
	 * chunk.
	 */
	private DownloadInfo mDao;
	/**
	 * Static, so every FileDownLoader instance sees the same tasks; a path stays here until its
	 * task is cancelled, completes or reaches onPostExecute.
	 */
	private static HashMap<String, DownloadWorkerTask> map = new HashMap<String, DownloadWorkerTask>();

	public FileDownLoader(DownloadInfo dao) {
		mDao = dao;
	}

	/**
	 * Only forgets the tasks; it never calls cancel on them.
	 */
	public static void stopDownloader() {
		map.clear();
	}

	/**
	 * The task is rebound to these views so that its later progress lands on the row now showing
	 * this bean.
	 */
	public void updateProgress(DownloadBean bean, ProgressBar bar, TextView text) {
		String uri = bean.getFilePath();
		if (!TextUtils.isEmpty(uri)) {
			text.setText(R.string.download_down);
			bar.setVisibility(View.GONE);
			String name = StringUtil.getFileName(uri);
			// A finished download is recognised only by the final name; a leftover .tmp file does
			// not count.
			File file = new File(LocalCookie.getLocalPath(name));
			if (!file.exists()) {
				if (map.containsKey(uri)) {
					DownloadWorkerTask task = map.get(uri);
					task.setCallBack(bean, bar, text);
					bar.setVisibility(View.VISIBLE);
					text.setText(android.R.string.cancel);
				}
			} else {
				text.setText(R.string.download_see);
			}
		}

	}

	/**
	 * Both branches show the bar and the cancel label first; in the cancel branch onCancelled
	 * later resets them.
	 */
	public void download(DownloadBean bean, ProgressBar bar, TextView text) {
		String uri = bean.getFilePath();
		if (!TextUtils.isEmpty(uri)) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				bar.setVisibility(View.VISIBLE);
				text.setText(android.R.string.cancel);
				if (map.containsKey(uri)) {
					DownloadWorkerTask task = map.get(uri);
					task.cancel(true);
					map.remove(uri);
				} else {
					DownloadWorkerTask task = new DownloadWorkerTask();
					task.setCallBack(bean, bar, text);
					// Registered before execution so that a second call for the same path finds
					// the task and cancels it.
					map.put(uri, task);
					task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, uri);
				}
			} else {
				ToastUtil.showMessage("抱歉，没有sd卡不能下载！");
			}
		}

	}

	/**
	 * Removing the entry first lets a later download() for this path start a new task.
	 */
	public boolean cancelDownload(String uri) {
		DownloadWorkerTask task = map.get(uri);
		map.remove(uri);
		return task.cancel(true);
	}

	/**
	 * 下载的异步任务
	 */
	class DownloadWorkerTask extends AsyncTask<String, Integer, Integer>
			implements DownloadListener {
		private ProgressBar bar;
		private TextView text;
		private String fileName;
		private String uri;
		private DownloadBean bean;

		public DownloadWorkerTask() {
		}

		public void setCallBack(DownloadBean bean, ProgressBar bar,
				TextView text) {
			this.bean = bean;
			this.bar = bar;
			this.text = text;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 404 when no connection could be opened, and onPostExecute reports it as the
			// error code.
			int statusCode = HttpURLConnection.HTTP_NOT_FOUND;
			uri = params[0];

			HttpURLConnection hc = getHttpClient(HttpUrl.getUrl(uri));
			if (hc == null) {
				return statusCode;
			}

			BufferedOutputStream fos = null;
			InputStream is = null;
			try {
				statusCode = hc.getResponseCode();
				if (statusCode != HttpURLConnection.HTTP_OK) {
					return statusCode;
				}
				// 200 is returned only once the whole file has its final name.
				statusCode = -1;
				// This is -1 when the server sends no length, and the cast on the next line stores
				// that as the bean size.
				long donwnLoadSize = hc.getContentLength();
				bean.setSize((int) donwnLoadSize);
				mDao.startDownload(bean);

				fileName = StringUtil.getFileName(uri);

				// The partial data never sits under the final name that updateProgress and
				// onCancelled check.
				File file = new File(LocalCookie.getLocalPath(fileName + ".tmp"));
				if (file.exists()) {
					file.delete();
				}
				fos = new BufferedOutputStream(new FileOutputStream(file));
				is = new MyFilterInputStream(hc.getInputStream(),
                        donwnLoadSize,
						this);
				byte[] data = new byte[8 * 1024];

				int len = 0;
				int curSize = 0;
				// An interrupt ends the loop with curSize short of the length, so the rename is
				// skipped and -1 is returned.
				while (!Thread.interrupted()) {
					len = is.read(data);
					if (len == -1) {
						break;
					}
					if (len > 0) {
						fos.write(data, 0, len);
						curSize += len;

						// The running total, e.g. 8192 and then 16384 for two full buffers, goes
						// to both the bean and the DAO.
						bean.setDown(curSize);

						mDao.updateProgress(uri, curSize);

					}
				}

				fos.flush();

				// Only a byte count equal to the reported length, or with no length the end of the
				// stream, moves the .tmp file to its final name.
				if (curSize == donwnLoadSize || (donwnLoadSize < 0 && len == -1)) {
					File newFile = new File(LocalCookie.getLocalPath(fileName));
					// If the rename fails, the status stays -1 and the path stays in the map until
					// onPostExecute removes it.
					if (file.renameTo(newFile)) {
						statusCode = HttpURLConnection.HTTP_OK;
						map.remove(uri);
						bean.setDown(bean.getSize());
					}
				}

			} catch (IOException e) {
				// The status stays 404 if the response code could not be read, otherwise -1, and
				// the .tmp file is left in place.
				e.printStackTrace();
			} finally {
				try {
					if (hc != null) {
						hc.disconnect();
					}
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {

				}
			}
			return statusCode;
		}

		/**
		 * Called by MyFilterInputStream during each read; publishProgress passes the percentage on
		 * to onProgressUpdate.
		 */
		@Override
		public void onDownload(int progress) {
			publishProgress(progress);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int process = values[0];
			bar.setProgress(process);
			// Reaching 100 hides the bar and marks the bean as fully downloaded.
			if (process >= 100) {
				bar.setVisibility(View.GONE);
				bean.setDown(bean.getSize());
				text.setText(StringUtil.getString(R.string.download_see));
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			bar.setVisibility(View.GONE);
			if (fileName != null
					&& new File(LocalCookie.getLocalPath(fileName)).exists()) {
				text.setText(StringUtil.getString(R.string.download_see));
			} else {
				text.setText("下载");
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The failure paths leave the path in the map, and this call removes it.
			map.remove(uri);
			bar.setVisibility(View.GONE);
			if (result == HttpURLConnection.HTTP_OK) {
				text.setText(StringUtil.getString(R.string.download_see));
			} else {
				text.setText("下载");
				// The code shown is an HTTP status, 404 when no connection was made, or -1 after a
				// broken or short transfer.
				ToastUtil.showMessage(R.string.downnetwork_error_reson, result.intValue());
				if (fileName != null
						&& new File(LocalCookie.getLocalPath(fileName)).exists()) {
					text.setText(StringUtil.getString(R.string.download_see));
				}

			}
		}

	}

	/**
	 * Encodes only the last path segment, so the slashes stay and a name like "a b.pdf" becomes
	 * "a%20b.pdf" (a "+" in a path is a plus sign, not a space).
	 */
	private HttpURLConnection getHttpClient(String uri) {
		HttpURLConnection hc = null;
		if (!TextUtils.isEmpty(uri)) {
			try {
				// With no slash in the string, lastIndexOf gives -1, so the prefix is empty and
				// the whole string is encoded.
				String suffix = uri.substring(uri.lastIndexOf("/") + 1);
				String prefix = uri.substring(0, uri.lastIndexOf("/") + 1);
				String newUrl = prefix + URLEncoder.encode(suffix, "utf-8").replace("+", "%20");
				URL url = new URL(newUrl);

				hc = (HttpURLConnection) url.openConnection();
				hc.setRequestProperty("Connection", "Keep-Alive");
				// Asks the server for an uncompressed body, so the content length can match the
				// bytes counted.
				hc.setRequestProperty("Accept-Encoding", "identity");
			} catch (Exception e) {
				e.printStackTrace();
				hc = null;
			}
		}
		return hc;
	}

}
