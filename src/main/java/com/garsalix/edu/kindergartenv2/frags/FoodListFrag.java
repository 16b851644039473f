/*
 * Lists cookbook entries by title and opens each one's detail page in a WebViewFrag. No item
 * layout is set, so BindItemView builds a plain single-line TextView for each new row.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.NewsBean;

import com.androidquery.AQuery;
import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;

public class FoodListFrag extends
		ListViewBaseFragment<IListEntity<NewsBean>, NewsBean> {

	@Override
	protected void Fragment_Load() {
		
		mTitle = getString(R.string.food_menu);
		mApiUrl = HttpUrl.new_getCookBookList;
	}

	@Override
	public View 
	BindItemView(int position, View itemView,
			ViewGroup parent) {
		final NewsBean bean = mEntityBean;
		TextView holder;
		// A new row is a TextView that serves as both the row and its own tag, so a recycled row
		// is read back from the tag.
		if (itemView == null) {
			holder = new TextView(getActivity());
			itemView = holder;
			holder.setTextSize(20);
			int padding_left = 30;
			int padding_bottom = 10;
			holder.setPadding(padding_left, 15, 15, padding_bottom);
			holder.setSingleLine(true);
			itemView.setBackgroundColor(getResources()
					.getColor(R.color.transparent));
			itemView.setTag(holder);
		} else {

			holder = (TextView) itemView.getTag();

		}
		holder.setText(bean.getTitle());
		
		// The click listener is set again on every bind, so a recycled row opens the entry it
		// currently shows.
		AQuery aQuery = aqClient.id(itemView);
		aQuery.clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The detail URL is the cookbook detail endpoint with the bean's ID as the "id"
				// query value. It is passed under "_url" for WebViewFrag to load.
				String urlstr = HttpUrl.new_getCookBookDetail + "?id="
						+ bean.getID();
				bundle.putString("_url", urlstr);
				showFragment(WebViewFrag.class, bundle);

			}
		});
		return itemView;
	}

}
