/*
 * Lists leave requests, filtered by a popup menu on the title bar. Choosing a filter stores its
 * menu id as the "type" request parameter, resets paging and refreshes. Tapping a row opens
 * LeaveDetailFrag and passes the current filter as ActionType, which decides whether the detail
 * page offers sign or audit. Each row shows the requester, reason, day count, time, and audit and
 * sign status colored by status code.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.LeavBean;

import com.androidquery.AQuery;
import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

public class LeaveListFrag extends
		ListViewBaseFragment<IListEntity<LeavBean>, LeavBean> {
	/**
	 * Starts at 1 to match the first menu item's id, and Fragment_Load sends the same value as the
	 * first "type".
	 */
	private int curSel = 1;

	private final MenuItem.OnMenuItemClickListener ItemClick = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			int itemId = menuItem.getItemId();
			// Menu item ids run from 1 to 4, so any item sets the filter. The page index is reset
			// to 1 so the new filter loads from the first page.
			if (itemId > 0) {
				curSel = itemId;
				setTitle(menuItem.getTitle().toString());
				mParams.put("type", curSel);
				mPageIndex = 1;
				RefreshList();
			}
			return true;
		}
	};
	private PopupMenu popMenu = null;

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.more_leave);
		mApiUrl = HttpUrl.new_getRequestList;
		mLayout_View_item = R.layout.leave_list_item;
		mParams.put("type", curSel);
	}

	private void makeMenu(Menu menu) {
		// The menu is cleared first, so building it again does not duplicate items. Each item's id
		// doubles as the "type" value sent to the server.
		menu.clear();
		MenuItem item = menu.add(1, 1, 1, R.string.more_leave);
		item.setOnMenuItemClickListener(ItemClick);
		item = menu.add(1, 2, 2, "待签收");
		item.setOnMenuItemClickListener(ItemClick);
		item = menu.add(1, 3, 3, "待审核");

		item.setOnMenuItemClickListener(ItemClick);
		item = menu.add(1, 4, 4, "全部");
		item.setOnMenuItemClickListener(ItemClick);
	}

	@Override
	public void setTitle() {
		super.setTitle();
		if (mTitleBar != null) {
			mTitleBar.setOKBtnClickListener("筛选", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is built once, on the first tap, and stays anchored to the button
					// view from that tap.
					if (popMenu == null) {
						popMenu = new PopupMenu(getActivity(), v);
						makeMenu(popMenu.getMenu());
					}
					popMenu.show();
				}
			});
		}
	}

	@Override
	public View 
	BindItemView(int position, View itemView,
			final ViewGroup parent) {
		final LeavBean bean = mEntityBean;
		AQuery aQuery = aqClient.id(itemView);
		aQuery.clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				String urlstr = HttpUrl.new_getRequestDetail + "?id="
						+ bean.getID();
				bundle.putString("_url", urlstr);
				bundle.putString("_id", bean.getID());
				// curSel is read when the row is tapped, so the detail page gets whichever filter
				// is active at that moment.
				bundle.putInt("ActionType", curSel);
				showFragment(LeaveDetailFrag.class, bundle);
			}
		});
		mImageLoader.loadImage(bean.getHeadImgPath(),
				(ImageView) itemView.findViewById(R.id.n_head_img));

		aqClient.id(R.id.n_title).text(bean.getCreatorName());

		aqClient.id(R.id.n_content).text(bean.getReason());
		aqClient
				.id(R.id.txtDayCount)
				.text(bean.getReasonType() + "请假"
						+ bean.getDayCount() + "天");
		aqClient.id(R.id.n_content).text(bean.getReason());
		aqClient
				.id(R.id.n_publishtime)
				.text(TimeUtil.converTime(bean.getCreateTime()));
		// A status code of 3 shows green, and every other code shows red. The sign status below
		// follows the same rule.
		if (bean.getAuditStatus() != 3) {
			aqClient.id(R.id.txtAuditStatus).textColorId(R.color.red);
		} else {
			aqClient.id(R.id.txtAuditStatus).textColorId(R.color.green);
		}

		// The sign label is shown only when a sign description exists, and is hidden otherwise, so
		// a recycled row does not keep an earlier label.
		if (!StringUtil.isEmpty(bean.getSignDescription())) {
			aqClient.id(R.id.txtSignStatus).text("签收["
					+ bean.getSignDescription() + "]").visible();
			if (bean.getSignStatus() != 3) {
				aqClient.id(R.id.txtSignStatus).textColorId(
						R.color.red);
			} else {
				aqClient.id(R.id.txtSignStatus).textColorId(
						R.color.green);
			}
		} else {
			aqClient.id(R.id.txtSignStatus).gone();

		}

		aqClient.id(R.id.txtAuditStatus)
				.text("审核[" + bean.getAuditDescription() + "]");
		return itemView;
	}

}
