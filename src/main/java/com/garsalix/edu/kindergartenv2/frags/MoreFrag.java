/*
 * Builds the "more" screen: it wires each menu row to the fragment it opens, shows the current
 * user's photo, name and class, and lets a user with more than one class (teacher) or more than
 * one child (other users) switch the default through a popup menu. onResume builds the switch list
 * once into mcls_lst, and makeMenu attaches each entry to a menu item. ItemClick posts a change
 * request with code 101 or 102 and keeps the chosen id in mLastDefaultId, and PostBack then stores
 * the new class id and login info and refreshes the class label. The fragment registers with
 * EventBus on load and unregisters in onDestroy, and a DataChangeEvent aimed at this class shows a
 * badge on the daydayup row.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.dorneza.all.model.CourseTypeBean;
import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.LoginInfo_New;
import cn.dorneza.all.model.StudentBean;
import cn.dorneza.all.model.TeachClass;
import cn.dorneza.all.model.UserBean_New;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.events.DataChangeEvent;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.view.BadgeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class MoreFrag extends HoloBaseFragment<HttpStatus> {
	/**
	 * Id picked in the latest switch-menu click; PostBack reads it when the reply arrives, so a
	 * second click before the reply replaces the first choice.
	 */
	String mLastDefaultId = "";
	BadgeView badgeView;
	private final MenuItem.OnMenuItemClickListener ItemClick = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The bean comes back from the "val" extra that makeMenu put on the item; state true
			// marks a class entry and false a student entry.
			CourseTypeBean bean = (CourseTypeBean) item.getIntent()
					.getSerializableExtra("val");
			if (bean != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				mLastDefaultId = bean.getCourseTypeCode();
				if (bean.getState()) {
					// A request is posted only when the chosen id differs from the current one,
					// compared case-insensitively, so picking the current entry does nothing.
					if (!LocalCookie.getClassId().equalsIgnoreCase(
							mLastDefaultId)) {
						params.put("classID", mLastDefaultId);
						// Code 101 tells PostBack the class itself changed, so the chosen id
						// becomes the class id; code 102 below is a student change whose reply
						// carries the class id.
						PostData(params, HttpUrl.new_user_changeClass, 101);
					}
				} else {
					if (!getCurrentUser().getDefaultStuID().equalsIgnoreCase(
							mLastDefaultId)) {
						params.put("stuID", mLastDefaultId);
						PostData(params, HttpUrl.new_user_changeStudent, 102);
					}
				}
			}
			return true;
		}
	};

	@Override
	protected void Fragment_Load() {
		mIsFirstShow = true;
		mTitle = getString(R.string.more);
		// Pairs with the unregister in onDestroy, so events are delivered only between load and
		// destroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEvent(DataChangeEvent dataEvent) {
		if (dataEvent == null)
			return;
		// Only events whose Target equals this class's hash code and that carry a non-null Result
		// are handled.
		if (dataEvent.Target == getClass().hashCode()) {
			if (dataEvent.Result != null) {
				// The badge is created once, on the daydayup view, and reused; later events only
				// show it again.
				if (badgeView == null) {
					badgeView = new BadgeView(getSupportActivity(), aqClient.id(
							R.id.more_daydayup).getView());
					badgeView.setBadgePosition(5);
					badgeView.setText("1");
				}
				badgeView.show();
				ShwoBageView(1);
			}
		}
	}

	@Override
	public void setTitle() {
		super.setTitle();
		if (mTitleBar != null) {
			// The right title-bar button opens SettingFrag.
			mTitleBar.setRightButton(R.drawable.nav_set, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showFragment(SettingFrag.class);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the header follows the current user; nothing happens until the
		// view exists and a user is set.
		if (convertView != null && getCurrentUser() != null) {
			aqClient.recycle(convertView);
			mImageLoader.loadImage(getCurrentUser().getSmallPhotoPath(),
					aqClient.id(R.id.more_user_head).getImageView());
			aqClient.id(R.id.more_user_name).text(
					getCurrentUser().getUserName());
			aqClient.id(R.id.more_user_class).text(LocalCookie.getClassName());
			// The switch list is built only on the first resume with a user. Teachers get one
			// entry per owned class (state true). Others get one per child, labelled name plus
			// class, e.g. "Ann" in "K1" gives "Ann(K1)" (state false). Null elements are skipped.
			if (mcls_lst == null) {
				mcls_lst = new ArrayList<CourseTypeBean>();
				UserBean_New user = getCurrentUser();
				if (Constants.USER_TEACHER == user.getUserType()) {
					List<TeachClass> classLst = user.getOwnerClass();
					if (classLst != null) {
						for (TeachClass c : classLst) {
							if (c != null) {
								CourseTypeBean t = new CourseTypeBean();
								t.setCourseTypeName(c.getClassName());
								t.setCourseTypeCode(c.getClassID());
								t.setState(true);
								mcls_lst.add(t);
							}
						}
					}
				} else {
					List<StudentBean> stuLst = user.getStudentList();
					if (stuLst != null) {
						for (StudentBean c : stuLst) {
							if (c != null) {
								CourseTypeBean t = new CourseTypeBean();
								t.setCourseTypeName(c.getUserName() + ("("
										+ c.getClassName() + ")"));
								t.setCourseTypeCode(c.getUserID());
								t.setState(false);
								mcls_lst.add(t);
							}
						}
					}
				}
			}
			// The switch button appears only with two or more entries; with zero or one there is
			// nothing to switch to.
			if (mcls_lst != null && mcls_lst.size() > 1) {
				aqClient.id(R.id.more_user_qiehuan).visible()
						.clicked(onClickListener);
			} else
				aqClient.id(R.id.more_user_qiehuan).gone();
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		// The passed layout is ignored; R.layout.more is always inflated. The contacts row is
		// revealed only for teachers.
		View v = super.LoadView(inflater, container, R.layout.more);
		aqClient.id(R.id.more_p01).clicked(onClickListener);
		aqClient.id(R.id.more_p02).clicked(onClickListener);
		aqClient.id(R.id.more_p03).clicked(onClickListener);
		aqClient.id(R.id.more_leave).clicked(onClickListener);
		aqClient.id(R.id.more_p04).clicked(onClickListener);
		aqClient.id(R.id.more_p05).clicked(onClickListener);
		aqClient.id(R.id.more_pwd).clicked(onClickListener);

		aqClient.id(R.id.more_logout_btn).clicked(onClickListener);
		aqClient.id(R.id.more_user_head).clicked(onClickListener);
		aqClient.id(R.id.more_daydayup).clicked(onClickListener);
		if (getCurrentUser().getUserType() == Constants.USER_TEACHER)
			aqClient.id(R.id.more_txl).visible().clicked(onClickListener);
		return v;
	}

	private void makeMenu(Menu menu, List<CourseTypeBean> lisCourseType) {
		// Clearing first keeps a reused menu from collecting duplicates; each item carries its
		// bean in an Intent extra so ItemClick can recover it.
		menu.clear();
		for (int i = 0; i < lisCourseType.size(); i++) {
			MenuItem item = menu.add(lisCourseType.get(i).getCourseTypeName());
			Intent it = new Intent();
			it.putExtra("val", lisCourseType.get(i));
			item.setIntent(it);
			item.setOnMenuItemClickListener(ItemClick);
		}
	}

	List<CourseTypeBean> mcls_lst = null;

	/**
	 * One listener serves every clickable row, dispatching on the view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = null;
			switch (v.getId()) {
			case R.id.more_user_head: {
				bundle = new Bundle();
				bundle.putString("_userid", getCurrentUser().getUserID());
				showFragment(UserCenterFrag.class, bundle);
			}
				break;
			case R.id.more_user_qiehuan:
				LoadPopupMenu(v);
				break;
			case R.id.more_p01:
				showWaitingFragment(ScheduleFrag.class);
				break;
			case R.id.more_txl:
				bundle = new Bundle();
				bundle.putBoolean("teacher", true);
				showFragment(ContactsFrag.class, bundle);
				break;
			case R.id.more_p02:
				showFragment(DownloadFrag.class);
				break;
			case R.id.more_p03:
				showFragment(FoodListFrag.class);
				break;
			case R.id.more_leave:
				// 请假条
				if (badgeView != null) {
					badgeView.hide();
				}
				showFragment(LeaveListFrag.class);
				break;
			case R.id.more_p04:
				showFragment(SchoolIntroFrag.class);// 关于
				break;
			case R.id.more_p05:
				showFragment(ContactUsFrag.class);
				break;
			case R.id.more_pwd:
				showFragment(ModifyPwdFrag.class);
				break;
			case R.id.more_logout_btn:
				// Logout runs only after the user confirms; it posts to the logout URL, then
				// broadcasts ACTION_USER_LOGIN with loginShow set.
				Confirm(R.string.logout_ask, new ToastUtil.OnDailogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						aqClient.post(HttpUrl.new_user_logout);
						Intent i = new Intent(Constants.ACTION_USER_LOGIN);
						i.putExtra("loginShow", true);
						getActivity().sendBroadcast(i);
					}
				});
				break;
			case R.id.more_daydayup: {
				// Opening this row clears the badge that onEvent showed.
				if (badgeView != null) {
					badgeView.hide();
				}
				bundle = new Bundle();
				bundle.putString("_url", HttpUrl.AppStore_Url);
				showFragment(WebViewFrag.class, bundle);
			}
				break;
			}
		}
	};

	void LoadPopupMenu(View anchor) {
		// Repeats the check from onResume, so a single entry never opens a menu.
		if (mcls_lst != null && mcls_lst.size() > 1)// 多于一项，显示列表
		{
			PopupMenu popMenu = new PopupMenu(getActivity(), anchor);
			makeMenu(popMenu.getMenu(), mcls_lst);
			popMenu.show();
		}
	}

	@Override
	protected void PostBack(HttpStatus bean, int requestCode) {

		// Only a successful status is applied. Either code ends by saving the class id to
		// LocalCookie, writing the current user into the saved login info and refreshing the class
		// label.
		if (bean.getState()) {
			String classId = "";
			if (requestCode == 101) {
				classId = mLastDefaultId;
			} else if (requestCode == 102) {
				// For a student switch the reply's content is taken as the new class id, and both
				// it and the chosen student become the user's defaults.
				classId = bean.getResultContent();
				getCurrentUser().setDefaultClassID(classId);
				getCurrentUser().setDefaultStuID(mLastDefaultId);
			}
			LocalCookie.setClassId(classId);
			LoginInfo_New loginfo = LocalCookie.getLoginInfo();
			loginfo.setUserInfo(getCurrentUser());
			LocalCookie.saveLoginInfo(loginfo);

			aqClient.id(R.id.more_user_class).text(LocalCookie.getClassName());
		}
	}
}
