/*
 * Shows a one-time introduction: four full-screen images in a ViewPager with a row of dots
 * beneath, where the current page's dot is highlighted. onCreate builds the image pages and dots
 * before attaching the adapter and page listener, and onPageSelected then keeps the dots and the
 * enter button in step with the page. Tapping the enter button records the first start through
 * LocalCookie, opens MainTabsAct and closes this screen. The empty onBackPressed keeps the back
 * key from leaving it.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.ArrayList;

/**
 * 启动导航页
 */
public class GuidAct extends HoloBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager mViewPager;

	private ArrayList<View> mPageViews;

	private ImageView[] mGuidDot;

	private LinearLayout mGroup;

	/**
	 * Its length sets the page count, the number of prebuilt page views and the number of dots, so
	 * all three stay index-aligned.
	 */
	private int[] ImageResource = { R.drawable.guid_0, R.drawable.guid_1, R.drawable.guid_2, R.drawable.guid_3, };

	/**
	 * Serves the views prebuilt in onCreate, and each page object is its own View.
	 * isViewFromObject is therefore an identity check, and destroyItem only detaches a view that
	 * instantiateItem can add again later.
	 */
	private class GuidAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return ImageResource.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageViews = new ArrayList<View>();
		for (int i = 0; i < ImageResource.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setImageResource(ImageResource[i]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mPageViews.add(imageView);
		}
		mGuidDot = new ImageView[ImageResource.length];
		View view = LayoutInflater.from(this).inflate(R.layout.guid, null);
		mViewPager = (ViewPager) view.findViewById(R.id.id_guidePages);
		mGroup = (LinearLayout) view.findViewById(R.id.id_dotGroup);
		for (int i = 0; i < ImageResource.length; i++) {
			ImageView imageViewDot = new ImageView(this);
			imageViewDot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mGuidDot[i] = imageViewDot;
			if (i == 0) {// 默认选中第一张图片
				mGuidDot[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mGuidDot[i].setBackgroundResource(R.drawable.page_indicator);
			}
			mGroup.addView(mGuidDot[i]); // 所有的点点
		}
		// onPageSelected looks up the enter button through the activity's findViewById, which
		// finds it only because the inflated view becomes the content view here.
		setContentView(view);
		mViewPager.setAdapter(new GuidAdapter());
		mViewPager.setOnPageChangeListener(this);
		view.findViewById(R.id.id_btn_in).setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// For position 2, dot 2 is marked focused and dots 0, 1 and 3 are reset to the plain
		// drawable.
		for (int i = 0; i < mGuidDot.length; i++) {
			mGuidDot[position].setBackgroundResource(R.drawable.page_indicator_focused);
			if (position != i) {
				mGuidDot[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
		// The enter button is shown only on the last page, index 3 with four images, and is hidden
		// on every other page.
		if (position == mPageViews.size() - 1) {
			findViewById(R.id.id_btn_in).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.id_btn_in).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		LocalCookie.setFirstStart();
		ToastUtil.startActivity(this, MainTabsAct.class);
		finish();
	}

	@Override
	public void onBackPressed() {
	}
}
