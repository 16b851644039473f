/*
 * Hosts four tab screens in a TabHost kept in step with a ViewPager, and routes push-message
 * payloads either to a detail screen or to the tab they concern. Fragment_Load inflates the layout
 * once, builds the tabs through Reload and TabsAdapter, and registers a broadcast receiver;
 * onDestroy unregisters it and clears every child fragment. The list mTabs is shared by the
 * adapter, the pager and the push routing, and its order fixes each tab's index and page position.
 * A payload in the fragment arguments is handled at onResume as an entry that opens a screen. A
 * payload from a broadcast only signals the matching tab through EventBus.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.PushMsgBean;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.Manifest;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.events.DataChangeEvent;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.JsonUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.ViewPager;

public class MainFrag extends HoloBaseFragment<HttpStatus>
{
	// -----------------------------------------Members-----------------------------------------
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	/**
	 * Tab fragment now shown; set in onTabChanged and used to forward back presses.
	 */
	private HoloBaseFragment<?> mCurrentFragment;
	/**
	 * Tab index i in the TabHost and page i in the ViewPager both map to element i of this list.
	 */
	private ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * Non-null only while registered, which keeps repeated loads from registering a second
	 * receiver.
	 */
	private PushMsgArrivedReceiver pushReceiver;

	// -------------------------------------Override "View"-------------------------------------
	@Override
	public void Fragment_Load()
	{
		// The view and tabs are built only on the first load; later loads reuse convertView and
		// the existing tabs.
		if (convertView == null)
		{
			convertView = getLayoutInflater().inflate(R.layout.main_tabs_pager);
			mTabHost = (TabHost) convertView.findViewById(android.R.id.tabhost);
			// A TabHost found with findViewById needs setup() before any tab is added to it.
			mTabHost.setup();
			mViewPager = (ViewPager) convertView.findViewById(R.id.pager);
			// With four tabs and a limit of 4 on each side, every tab page stays alive while
			// switching.
			mViewPager.setOffscreenPageLimit(4);

			// Must run after mTabHost and mViewPager are assigned, because the TabsAdapter
			// constructor attaches listeners to both.
			Reload();
		}

		if (pushReceiver == null)
		{
			pushReceiver = new PushMsgArrivedReceiver();
			// Only senders holding the MIPUSH_RECEIVE permission can deliver this action to the
			// receiver.
			getActivity().registerReceiver(pushReceiver, new IntentFilter(Constants.ACTION_PUSH_ARRIVED), Manifest.permission.MIPUSH_RECEIVE, null);
		}
	}

	@Override
	public void onDestroy()
	{
		if (pushReceiver != null)
		{
			getActivity().unregisterReceiver(pushReceiver);
			pushReceiver = null;
		}
		// Runs after unregistering, so no broadcast reaches onPushMsgArrived once the tab list has
		// been cleared.
		ClearAll();
		super.onDestroy();
	}

	/**
	 * isFirstIn is true when called from onResume with arguments, which opens a screen for the
	 * push. It is false for broadcasts, which only notify a tab. A MsgBean payload opens the chat
	 * panel in both cases.
	 */
	private void onPushMsgArrived(Bundle bundle, boolean isFirstIn)
	{
		if (bundle.containsKey("msgEntity"))
		{
			Serializable msgEntity = bundle.getSerializable("msgEntity");
			// Removing the key from the arguments makes later onResume calls skip this push, so it
			// opens a screen once; broadcast extras are left as they are.
			if (isFirstIn)
				bundle.remove("msgEntity");

			LogUtil.e(getClass().getSimpleName(), "==============>onPushMsgArrived");
			if (msgEntity != null)
			{
				LogUtil.e(getClass().getSimpleName(), JsonUtil.toJSONString(msgEntity));

				Bundle b = new Bundle();
				// Every screen opened from this bundle receives is_FRAGMENT_OPEN set to true.
				b.putBoolean("is_FRAGMENT_OPEN", true);
				if (msgEntity instanceof MsgBean)
					showChatPanlFrag((MsgBean) msgEntity, b);
				else
				{
					PushMsgBean bean = (PushMsgBean) msgEntity;

					if (isFirstIn && bean != null)
					{
						LogUtil.e(getClass().getSimpleName(), "==============>getObjectId:" + bean.getP() + " getMt:" + bean.getMt());
						switch (bean.getMt())
						{
						case 1://新闻
							// For example, a push whose getP() is "42" opens
							// HttpUrl.new_getNewsDetail followed by "?id=42".
							String url = HttpUrl.new_getNewsDetail + "?id=" + bean.getP();
							b.putString("_url", url);
							showFragment(WebViewFrag.class, b);
							break;
						case 2://微博
							b.putString("_id", bean.getP());
							showFragment(WeiboReplyFrag.class, b);
							break;
						case 3://通知
							b.putString("_id", bean.getP());
							showFragment(NoticeDetailFrag.class, b);
							break;
						case 4://聊天
							b.putBoolean("isDataRefresh", true);
							if (bean.getMsgEntity() != null)
								showChatPanlFrag(bean.getMsgEntity(), b);
							else
								showFragment(ChatListFrag.class, b);
							break;
						case 6://应用升级
						case 7://应用升级
							// A new bundle is used here, so the store page does not get the
							// is_FRAGMENT_OPEN flag.
							Bundle storeArgs = new Bundle();
							storeArgs.putString("_url", HttpUrl.AppStore_Url);
							showFragment(WebViewFrag.class, storeArgs);
							break;
						default:
							break;
						}
					}
					else
					{
						// Stays -1 for unknown types, and the resid > 0 check below then skips the
						// tab lookup; news and notice both map to the notice tab.
						int resid = -1;
						switch (bean.getMt())
						{
						case 1://新闻
						case 3://通知
							resid = R.string.notice;
							break;
						case 2://微博
							resid = R.string.weibo;
							break;
						case 4://聊天
							resid = R.string.message;
							break;
						case 6://应用升级
						case 7://应用升级
							HttpStatus status = new HttpStatus();
							// Upgrade pushes signal MoreFrag by its class hashCode and return
							// before any tab lookup.
							EventBus.getDefault().post(new DataChangeEvent(MoreFrag.class.hashCode(), status));
							return;
						default:
							break;
						}

						if (mTabs != null && mTabs.size() > 0 && resid > 0)
						{
							// Only the first tab with the matching title is notified
							for (TabInfo info : mTabs)
							{
								// info.tag is the string resource id used as the tab title, so it
								// is compared with the resource picked above.
								if (info != null && info.tag == resid)
								{
									if (info.fragment != null)
									{
										HttpStatus result = new HttpStatus();
										result.setMessage("PushMsgArrived");

										// The event is keyed by the tab fragment's class hashCode
										// and carries the message "PushMsgArrived".
										EventBus.getDefault().post(new DataChangeEvent(info.fragment.getClass().hashCode(), result));
									}
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		LogUtil.e(getClass().getSimpleName(), "==============>onResume");
		// An empty tabId works because onTabChanged reads the index from mTabHost, so this
		// reapplies the title and mCurrentFragment on return.
		if (mTabsAdapter != null)
			mTabsAdapter.onTabChanged("");

		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("msgEntity"))
		{
			LogUtil.e(getClass().getSimpleName(), "onResume==============>onPushMsgArrived");
			onPushMsgArrived(bundle, true);
		}
	}
	
	/**
	 * Each child fragment is removed in its own transaction with commitAllowingStateLoss, which
	 * does not throw when the state has already been saved.
	 */
	public void ClearAll(){
		LogUtil.e(getClass().getSimpleName(), "==============>ClearAll 1");
		if (mTabs != null)
		{
			LogUtil.e(getClass().getSimpleName(), "==============>ClearAll 2");
			android.support.v4.app.FragmentManager frmManager = getChildFragmentManager();
			if (frmManager != null)
			{
				List<android.support.v4.app.Fragment> frmLst = frmManager.getFragments();
				if (frmLst != null && frmLst.size() > 0)
				{
					for (android.support.v4.app.Fragment frm : frmLst)
					{
						if (frm != null)
						{
							android.support.v4.app.FragmentTransaction trans = frmManager.beginTransaction();
							trans.remove(frm);
							trans.commitAllowingStateLoss();
						}
					}
				}
			}
			// Clearing before notifyDataSetChanged makes the pager see a count of 0.
			mTabs.clear();
			if (mTabsAdapter != null)
				mTabsAdapter.notifyDataSetChanged();
		}

		// The next Reload builds a new adapter.
		mTabsAdapter = null;
		LogUtil.e(getClass().getSimpleName(), "==============>ClearAll 3");
	}

	// ---------------------------------------Override(Action)------------------------------------
	@Override
	public void onBackPressed()
	{
		// Does nothing until a tab has been selected.
		if (mCurrentFragment != null)
			mCurrentFragment.onBackPressed();
	}

	@SuppressWarnings("unchecked")
	private void Reload()
	{
		mTabsAdapter = new TabsAdapter(this);
		// Tabs are added only to an empty list, so a reload does not duplicate them; a non-empty
		// list is just re-added to the TabHost below.
		if (mTabs == null || mTabs.size() < 1)
		{
			mTabsAdapter.addTab(R.string.notice, R.drawable.selecter_notice_btn, NoticeListFrag.class, null);
			mTabsAdapter.addTab(R.string.message, R.drawable.selecter_chat_btn, ChatListFrag.class, null);
			mTabsAdapter.addTab(R.string.weibo, R.drawable.selecter_weibo_btn, WeiboListFrag.class, null);
			mTabsAdapter.addTab(R.string.more, R.drawable.selecter_more_btn, MoreFrag.class, null);
		}
		mTabsAdapter.notifyTabsChanged();
	}

	// ---------------------------------------Inner Class(Tabs)--------------------------------
	private static final class TabInfo
	{
		private final int tag;
		private final int icon;
		/**
		 * Created once per tab and retained across configuration changes, so getItem always hands
		 * the pager the same instance.
		 */
		private final HoloBaseFragment<?> fragment;

		TabInfo(int _tag, int _icon, Class<? extends HoloBaseFragment<?>> _class, Bundle _args)
		{
			this.tag = _tag;
			this.icon = _icon;
			this.fragment = org.holoeverywhere.app.Fragment.instantiate(_class, _args);
			this.fragment.setRetainInstance(true);
		}
	}

	// ---------------------------------------Inner Class(Adapter)-----------------------------------
	private final class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, android.support.v4.view.ViewPager.OnPageChangeListener
	{
		private final org.holoeverywhere.app.Fragment mContext;

		public TabsAdapter(org.holoeverywhere.app.Fragment frm)
		{
			// The child fragment manager nests the pages inside this fragment.
			super(frm.getChildFragmentManager());
			mContext = frm;
			mViewPager.setOnPageChangeListener(this);
			mTabHost.setOnTabChangedListener(this);
			// The adapter is attached before any tab exists, so getCount is 0 until addTab and
			// notifyTabsChanged run.
			mViewPager.setAdapter(this);
		}

		public void addTab(int tag, int icon, Class<? extends HoloBaseFragment<?>> clss, Bundle args)
		{
			TabInfo info = new TabInfo(tag, icon, clss, args);
			mTabs.add(info);
		}

		/**
		 * Adds one host tab per TabInfo in list order, which keeps tab indexes equal to page
		 * positions.
		 */
		public void notifyTabsChanged()
		{
			if (mTabs != null && mTabs.size() > 0)
			{
				for (TabInfo info : mTabs)
				{
					TabHost.TabSpec tabSpec = buildTabSpec(info);
					// TabHost needs content for each tab; an empty view is used because the real
					// content lives in the ViewPager.
					tabSpec.setContent(new DummyTabFactory(mContext.getSupportActivity()));
					mTabHost.addTab(tabSpec);
				}
				notifyDataSetChanged();
			}
		}

		private TabHost.TabSpec buildTabSpec(TabInfo info)
		{
			View view = View.inflate(mContext.getSupportActivity(), R.layout.tabhead, null);
			Button btn = (Button) view.findViewById(R.id.munu_btn);
			btn.setText(info.tag);
			btn.setBackgroundResource(info.icon);
			// The fragment keeps its tab button so the selected state can be cleared when another
			// tab is chosen.
			info.fragment.setTabBtn(btn);

			// The TabSpec tag is the resolved title text of info.tag.
			return mTabHost.newTabSpec(mContext.getString(info.tag)).setIndicator(view);
		}

		class DummyTabFactory implements TabHost.TabContentFactory
		{
			private final Context con;

			public DummyTabFactory(Context context)
			{
				con = context;
			}

			@Override
			public View createTabContent(String tag)
			{
				View v = new android.view.View(con);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		@Override
		public int getCount()
		{
			return mTabs.size();
		}

		@Override
		public HoloBaseFragment<?> getItem(int position)
		{
			HoloBaseFragment<?> fragment = null;
			// A negative position or an empty list yields null.
			if (position > -1 && mTabs != null && mTabs.size() > 0)
			{
				TabInfo info = mTabs.get(position);
				fragment = info.fragment;
			}
			return fragment;
		}

		@Override
		public void onTabChanged(String tabId)
		{
			// tabId is ignored; the index comes from the host.
			int position = mTabHost.getCurrentTab();
			mCurrentFragment = getItem(position);
			if (mCurrentFragment != null)
				mCurrentFragment.setTitle();

			if (mViewPager != null)
			{
				int c = mViewPager.getCurrentItem();
				// The pager moves only when it differs, and onPageSelected calls setCurrentTab
				// only when it differs, so the two listeners do not loop. For example, tapping tab
				// 2 with the pager on 0 deselects tab 0's button and moves the pager to 2;
				// onPageSelected(2) then finds tab 2 current and does nothing.
				if (c != position)
				{
					HoloBaseFragment<?> lastfrm = getItem(c);
					if (lastfrm != null)
						lastfrm.getTabBtn().setSelected(false);
					mViewPager.setCurrentItem(position);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			int c = mTabHost.getCurrentTab();
			// This handles swipes in the same way: the previous tab's button is deselected and the
			// host follows the pager.
			if (c != position)
			{
				HoloBaseFragment<?> lastfrm = getItem(c);
				if (lastfrm != null)
					lastfrm.getTabBtn().setSelected(false);
				mTabHost.setCurrentTab(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}

	private class PushMsgArrivedReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts without a payload are ignored; false means the push only notifies a tab.
			if (intent.hasExtra("msgEntity"))
				onPushMsgArrived(intent.getExtras(), false);
		}
	}
}
