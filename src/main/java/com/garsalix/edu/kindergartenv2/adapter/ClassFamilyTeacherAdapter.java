/*
 * Feeds a ViewPager in which each page shows up to three users from a list, and tapping a user
 * opens their UserCenterFrag through the parent fragment. updateData splits the list into groups
 * of three, and CreateView inflates one page per group and fills it through updateView, so all
 * page views are built up front and kept in views. The pager then only adds and removes those
 * prebuilt views.
 */
package com.garsalix.edu.kindergartenv2.adapter;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorneza.all.model.UserBean_New;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.frags.UserCenterFrag;
import com.garsalix.edu.kindergartenv2.http.ImageLoader;

import java.util.ArrayList;

public class ClassFamilyTeacherAdapter extends PagerAdapter {

	private ArrayList<UserBean_New> mListData = new ArrayList<>();
	/**
	 * Prebuilt page views, one per group of three users, indexed by pager position.
	 */
	ArrayList<View> views = new ArrayList<>();
	HoloBaseFragment<?> parent;
	private ImageLoader mImageLoader;
	public ClassFamilyTeacherAdapter(HoloBaseFragment<?> ctx, ImageLoader loader) {
		super();
		parent = ctx;
		mImageLoader = loader;
	}
	
	/**
	 * notifyDataSetChanged runs even when updateList kept the old data because the new list was
	 * null or empty.
	 */
	public void updateData(ArrayList<UserBean_New> listData) {
		updateList(listData);
		notifyDataSetChanged();
	}
	
	private void updateList(ArrayList<UserBean_New> listData) {
		if (listData == null || listData.size() <= 0)
			return;
		mListData.clear();
		views.clear();
		mListData.addAll(listData);
		int total = mListData.size();
		ArrayList<UserBean_New> groupData = new ArrayList<>();
		// Groups close at i = 2, 5, 8…, and the else branch flushes a shorter last group. For
		// example, 7 users become pages [0-2], [3-5] and [6]. With exactly 6 users, i = 5 takes
		// the first branch, so no empty page is added.
		for (int i = 0; i < total; i++) {
			groupData.add(mListData.get(i));
			if (i > 1 &&  ((i + 1) % 3 == 0)) {
				View v = CreateView(groupData);
				views.add(v);
				groupData = new ArrayList<>();
			} else if (i == total - 1) {  //最后还有一个...
				View v = CreateView(groupData);
				views.add(v);
			}
		}
	}
	
	private void jumpToTeacherDetail(String uid) {
		Bundle bundle = new Bundle();
		bundle.putString(Constants.USERID, uid);
		parent.showWaitingFragment(UserCenterFrag.class, bundle);
	}
	
	/**
	 * Scratch references for the page being built: CreateView sets them and updateView fills them
	 * straight afterwards, so the two must run in that order for each page. After a build they
	 * point into the last page.
	 */
	private RelativeLayout rlItem1,rlItem2,rlItem3;
	private ImageView ivLogo1, ivLogo2, ivLogo3;
	private TextView tvName1, tvName2, tvName3;
	private TextView tvTag1, tvTag2, tvTag3;
	private View CreateView(ArrayList<UserBean_New> groupData) {
		View contextView = parent.getLayoutInflater().inflate(R.layout.cls_family_teacher_group);
		
		// Each slot is bound only when its group has that many users; slots beyond the group size
		// are left as the layout inflates them.
		if (groupData.size() > 0) {
			rlItem1 = (RelativeLayout) contextView.findViewById(R.id.cls_family_teacher_item1);
			// The id is captured per slot, so each listener opens its own user even though the
			// slot fields are overwritten for later pages.
			final String uid = groupData.get(0).getUserID();
			rlItem1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToTeacherDetail(uid);
				}
			});
			ivLogo1 = (ImageView) contextView.findViewById(R.id.cls_family_teacher_logo1);
			tvName1 = (TextView) contextView.findViewById(R.id.cls_family_teacher_name1);
			tvTag1 = (TextView) contextView.findViewById(R.id.cls_family_teacher_tag1);
		}
		if (groupData.size() > 1) {
			rlItem2 = (RelativeLayout) contextView.findViewById(R.id.cls_family_teacher_item2);
			final String uid2 = groupData.get(1).getUserID();
			rlItem2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToTeacherDetail(uid2);
				}
			});
			ivLogo2 = (ImageView) contextView.findViewById(R.id.cls_family_teacher_logo2);
			tvName2 = (TextView) contextView.findViewById(R.id.cls_family_teacher_name2);
			tvTag2 = (TextView) contextView.findViewById(R.id.cls_family_teacher_tag2);
		}
		if (groupData.size() > 2) {
			rlItem3 = (RelativeLayout) contextView.findViewById(R.id.cls_family_teacher_item3);
			final String uid3 = groupData.get(2).getUserID();
			rlItem3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToTeacherDetail(uid3);
				}
			});
			ivLogo3 = (ImageView) contextView.findViewById(R.id.cls_family_teacher_logo3);
			tvName3 = (TextView) contextView.findViewById(R.id.cls_family_teacher_name3);
			tvTag3 = (TextView) contextView.findViewById(R.id.cls_family_teacher_tag3);
		}
		
		updateView(groupData);
		return contextView;
	}
	
	/**
	 * 设置每个item里面的数据
	 */
	private void updateView(ArrayList<UserBean_New> groupData) {
		if (groupData.size() > 0) {
			rlItem1.setVisibility(View.VISIBLE);
			String url = groupData.get(0).getSmallPhotoPath();
			mImageLoader.loadImage(url, ivLogo1, R.drawable.loading_img_people);
			tvName1.setText(groupData.get(0).getUserName());
			tvTag1.setText(groupData.get(0).getTeachName());
		}
		if (groupData.size() > 1) {
			rlItem2.setVisibility(View.VISIBLE);
			String url = groupData.get(1).getSmallPhotoPath();
			mImageLoader.loadImage(url, ivLogo2, R.drawable.loading_img_people);
			tvName2.setText(groupData.get(1).getUserName());
			tvTag2.setText(groupData.get(1).getTeachName());
		}
		if (groupData.size() > 2) {
			rlItem3.setVisibility(View.VISIBLE);
			String url = groupData.get(2).getSmallPhotoPath();
			mImageLoader.loadImage(url, ivLogo3, R.drawable.loading_img_people);
			tvName3.setText(groupData.get(2).getUserName());
			tvTag3.setText(groupData.get(2).getTeachName());
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager drop and re-add every page after
		// notifyDataSetChanged, so rebuilt views replace the old ones.
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}
}
