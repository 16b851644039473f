/*
 * Shows the news items of one news type. Fragment_Load reads newsTypeCode and newsTypeName from
 * the arguments, adds the code to the request parameters, and sets the list endpoint and row
 * layout. BindItemView then fills each row from mEntityBean, and tapping a row opens WebViewFrag
 * on that item's detail page.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.NewsBean;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

// 公告-->具体每一条公告列表
public class NewsListFrag extends
		ListViewBaseFragment<IListEntity<NewsBean>, NewsBean> {

	@Override
	protected void Fragment_Load() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("newsTypeCode")) {
				mKeyID = bundle.getString("newsTypeCode");
				// The type code travels as the newsTypeCode request parameter, so the list holds
				// only that type's items.
				mParams.put("newsTypeCode", mKeyID);
			}
			if (bundle.containsKey("newsTypeName"))
				mTitle = bundle.getString("newsTypeName");
		} else {
			onBackPressed();
		}
		mApiUrl = HttpUrl.new_getNewsList;
		mLayout_View_item = R.layout.notice_list_item;
	}

	@Override
	public View BindItemView(int position, View itemView, ViewGroup parent) {
		// The current bean is kept in a final local so the click listener opens the row it was
		// bound with.
		final NewsBean bean = mEntityBean;
		aqClient.id(itemView).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The detail address is the detail URL plus the item id, e.g. id 42 gives
				// new_getNewsDetail + "?id=42"; the bean itself is also passed under "_object".
				String url = HttpUrl.new_getNewsDetail + "?id="
						+ bean.getID();
				bundle.putString("_url", url);
				bundle.putSerializable("_object", bean);// 传递参数
				showFragment(WebViewFrag.class, bundle);
			}
		});
		// Plain news rows hide the tag, type and reply-count views and show only image, title,
		// content and time.
		aqClient.id(R.id.n_head_img_tag).gone();
		mImageLoader.loadImage(bean.getImgPath(),
				(ImageView) itemView.findViewById(R.id.n_head_img));
		aqClient.id(R.id.n_title).text(bean.getTitle());
		aqClient.id(R.id.n_content).text(bean.getContent());
		aqClient.id(R.id.n_type).gone();
		aqClient.id(R.id.n_reply_count).gone();
		aqClient.id(R.id.n_publishtime).visible()
				.text(TimeUtil.converTime(bean.getCreateTime()));
		return itemView;
	}
}
