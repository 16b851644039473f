/*
 * Runs a MediaStore query off the main thread for the bucket id and name of every external image,
 * newest first, and builds one bucket per distinct id. The result goes to the listener on the main
 * thread through onPostExecute.
 */
package com.garsalix.edu.kindergartenv2.comm;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 后台读出系统相册列表，第一项是全部照片
 */
public class MediaStoreBucketsAsyncTask extends AsyncTask<Void, Void, List<MediaStoreBucket>> {

	public interface MediaStoreBucketsResultListener {
		void onBucketsLoaded(List<MediaStoreBucket> buckets);
	}

	private final Context mContext;
	private final MediaStoreBucketsResultListener mListener;

	public MediaStoreBucketsAsyncTask(Context context, MediaStoreBucketsResultListener listener) {
		// Keeps only the application context, so a running task does not hold on to an Activity.
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	@Override
	protected List<MediaStoreBucket> doInBackground(Void... params) {
		// LinkedHashMap keeps insertion order, and it allows the null key used for all photos, so
		// that entry stays first. The other buckets follow in the order of their newest image,
		// because rows arrive sorted by date_added descending and only the first row of each id is
		// kept.
		LinkedHashMap<String, MediaStoreBucket> buckets = new LinkedHashMap<String, MediaStoreBucket>();
		buckets.put(null, new MediaStoreBucket(null, "所有照片"));
		Cursor c = mContext.getContentResolver().query(MediaStoreCursorHelper.MEDIA_STORE_CONTENT_URI,
				new String[] { Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME }, null, null, "date_added desc");
		if (c != null) {
			while (c.moveToNext()) {
				String id = c.getString(0);
				// Rows with a null bucket id are skipped. If the query returns no cursor, the list
				// contains only the all-photos entry.
				if (id != null && !buckets.containsKey(id)) {
					buckets.put(id, new MediaStoreBucket(id, c.getString(1)));
				}
			}
			c.close();
		}
		return new ArrayList<MediaStoreBucket>(buckets.values());
	}

	@Override
	protected void onPostExecute(List<MediaStoreBucket> result) {
		mListener.onBucketsLoaded(result);
	}
}
