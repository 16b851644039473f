/*
 * Shows photos picked for a new topic in a grid, loading each PhotoUpload's original photo Uri. A
 * null item shows an add-image tile instead of a photo.
 */
package com.garsalix.edu.kindergartenv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.PhotoUpload;
import com.garsalix.edu.kindergartenv2.http.ImageLoader;

public class NewTopicGridAdapter extends MyBaseAdapter<PhotoUpload> {
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	
	public NewTopicGridAdapter(Context ctx) {
		mImageLoader = new ImageLoader(ctx, 200);
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView pic;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.four_img_grid_item, parent, false);
			pic = (ImageView) convertView.findViewById(R.id.grid_item_bg);
			convertView.setTag(pic);
		} else {
			pic = (ImageView) convertView.getTag();
		}
		PhotoUpload bean = getItem(position);
		if (bean == null) {
			//空项显示添加图片
			pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			pic.setImageResource(R.drawable.add_img);
		} else {
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageLoader.loadImage(bean.getOriginalPhotoUri(), pic);
		}
		
		return convertView;
	}
}
