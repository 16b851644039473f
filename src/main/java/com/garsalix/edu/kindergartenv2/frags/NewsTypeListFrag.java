/*
 * Lists news types that can nest: tapping a row flagged 1 opens another NewsTypeListFrag with that
 * bean as its parent, while any other row opens NewsListFrag for that type and marks it read in
 * AppMsgDB. Fragment_Load takes the title, type and newsTypeId filter from the parent bean passed
 * as "_object". transform blanks repeated parent names so only the first row of each run shows a
 * group header.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.NewsTypeBean;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.data.AppMsgDB;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

public class NewsTypeListFrag extends
		ListViewBaseFragment<IListEntity<NewsTypeBean>, NewsTypeBean> {

	@Override
	protected void Fragment_Load() {
		// The same ihashCode value is passed with the type code to AppMsgDB.updateReadByKeyID when
		// a row is marked read.
		ihashCode = 1030;
		mTitle = getString(R.string.dingyue);
		mApiUrl = HttpUrl.new_getNewsType;
		mLayout_View_item = R.layout.notice_list_item;
		if (getArguments().containsKey("_object")) {
			NewsTypeBean parent = (NewsTypeBean) getArguments()
					.getSerializable("_object");
			if (parent != null) {
				// The title prefers the parent's NewsTypeName, then its NewTitle, and otherwise
				// keeps the "dingyue" string.
				if (!StringUtil.isEmpty(parent.getNewsTypeName()))
					mTitle = parent.getNewsTypeName();
				else if (!StringUtil.isEmpty(parent.getNewTitle())) {
					mTitle = parent.getNewTitle();
				}
				mType = parent.getType();
				mParams.put("type", mType);
				// A parent without an id still sends newsTypeId, as an empty string.
				if (!StringUtil.isEmpty(parent.getNewsTypeId()))
					mParams.put("newsTypeId", parent.getNewsTypeId());
				else {
					mParams.put("newsTypeId", "");
				}
			}
		}
	}
  /**
   * mType is copied onto child beans when drilling down, so nested lists keep the parent's type;
   * mdayStr holds the last header text seen, across pages.
   */
  int mType=0;
  String mdayStr="";
	@Override
	public void transform(IListEntity<NewsTypeBean> listBean) {
		super.transform(listBean);
		// Page 1 resets the header so a fresh load starts new groups; later pages continue from
		// the last header of the page before.
		if(mPageIndex==1)
		{
			mdayStr="";
		}
		if (listBean != null && listBean.getList() != null) {
			for (NewsTypeBean bean : listBean.getList()) {
				if (bean != null && !StringUtil.isEmpty(bean.getParentName())){
					// Runs of equal parent names (case-insensitive) keep only the first, e.g.
					// "Mon","Mon","Tue" becomes "Mon","","Tue"; rows with empty names are left
					// alone.
					if(mdayStr.equalsIgnoreCase("")||!mdayStr.equalsIgnoreCase(bean.getParentName())){
						mdayStr=bean.getParentName();
					}
					else
					{
						bean.setParentName("");
					}
				}
			}
		}
	}

	
	@Override
	public View BindItemView(int position, View itemView, ViewGroup parent) {
		final NewsTypeBean bean = mEntityBean;
		// The header panel shows only for rows that transform left with a parent name.
		if (!StringUtil.isEmpty(bean.getParentName())) {
			aqClient.id(R.id.n_time_pan).visible();
			aqClient.id(R.id.n_time_txt).text(bean.getParentName());
		} else {
			aqClient.id(R.id.n_time_pan).gone();
		}
		aqClient.id(itemView).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The tagFrame value built from the type id gives each nested list its own tag.
				if (bean.getNewsTypeFlag() == 1) {// 1：列表，0：不是列表
					bean.setType(mType);// 类型
					bundle.putSerializable("_object", bean);// 传递参数
					bundle.putString("tagFrame", "NewsTypeListFrag_"
							+ bean.getNewsTypeId());// 传递参数
					showFragment(NewsTypeListFrag.class, bundle);// 跳转到列表
				} else {// 列表详情
					bundle.putString("newsTypeCode", bean.getNewsTypeCode());
					bundle.putString("newsTypeName", bean.getNewsTypeName());
					showFragment(NewsListFrag.class, bundle);
					// The read flag is updated both in the database and in memory, and the adapter
					// refresh hides this row's unread tag.
					if (bean.IsRead == 0) {
						AppMsgDB db = AppMsgDB.getInstance();
						db.updateReadByKeyID(bean.getNewsTypeCode(), ihashCode);
						bean.IsRead = 1;
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// The unread tag applies only to leaf rows (flag 0) whose IsRead is not 1; rows that open
		// nested lists never show it.
		if (bean.getNewsTypeFlag() == 0) {
			if (bean.IsRead == 1)
				aqClient.id(R.id.n_head_img_tag).gone();
			else
				aqClient.id(R.id.n_head_img_tag).visible();
		} else {
			aqClient.id(R.id.n_head_img_tag).gone();
		}
		mImageLoader.loadImage(bean.getImgPath(),
				(ImageView) itemView.findViewById(R.id.n_head_img));
		aqClient.id(R.id.n_title).text(bean.getNewsTypeName());
		aqClient.id(R.id.n_content).text(bean.getLastNewsContent());
		aqClient.id(R.id.n_type).gone();
		aqClient.id(R.id.n_reply_count).gone();
		aqClient.id(R.id.n_publishtime).visible()
				.text(TimeUtil.converTime(bean.getLastNewsPublishTime()));
		return itemView;
	}
}
