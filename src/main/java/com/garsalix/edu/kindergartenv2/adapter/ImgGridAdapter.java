/*
 * Shows a grid of image urls, each cell one ImageView loaded through ImageLoader. Tapping a cell
 * with a url opens ImageViewsAct with the whole url list and the tapped position. The list is
 * passed to putData with its own size as the total, so it shows as one page.
 */
package com.garsalix.edu.kindergartenv2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.act.ImageViewsAct;
import com.garsalix.edu.kindergartenv2.http.ImageLoader;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

import java.util.ArrayList;

public class ImgGridAdapter extends MyBaseAdapter<String> {

	private Context mContext;
	private ImageLoader mImageLoader;
	private int mlayout_item;
	private LayoutInflater inflater;
	
	public ImgGridAdapter(Context ctx, ArrayList<String> list) {
		// Uses the four_img_grid_item layout when no layout is given.
		this(ctx, list, R.layout.four_img_grid_item);
	}
	public ImgGridAdapter(Context ctx, ArrayList<String> list, int item_layout) {
		mContext = ctx;
		mlayout_item = item_layout;
		mImageLoader = new ImageLoader(mContext, 200);
		inflater = LayoutInflater.from(ctx);
		putData(list, list.size());
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView pic;
		if (convertView == null) {
			convertView = inflater.inflate(mlayout_item, parent, false);
			pic = (ImageView) convertView.findViewById(R.id.grid_item_bg);
			// The ImageView is kept in the view's tag, so recycled cells skip findViewById.
			convertView.setTag(pic);
		} else {
			pic = (ImageView) convertView.getTag();
		}
		String smalUrl = getItem(position);
		if (!StringUtil.isEmpty(smalUrl)) {
			// A new listener is set on every bind so a recycled cell opens the position it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(mContext, ImageViewsAct.class);
					i.putExtra(Constants.IMAGE_BROWSE_FROM_BBS, true);
					i.putStringArrayListExtra(Constants.IMAGE_BROWSE_EXTRAS, (ArrayList<String>)getList());	
					i.putExtra(Constants.IMAGE_BROWSER_INDEX, position);
					mContext.startActivity(i);
				}
			});
			
			//是小图！
			mImageLoader.loadImage(smalUrl, pic);
		} else {
			// Recycled cells can still hold the listener of an earlier position, so it must be
			// cleared here.
			convertView.setOnClickListener(null);  //上面有缓存
			// The image too: an empty url shows the loader's default picture.
			mImageLoader.loadImage(smalUrl, pic);
		}
		
		return convertView;
	}
}
