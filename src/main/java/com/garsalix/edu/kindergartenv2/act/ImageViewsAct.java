/*
 * Shows photo paths passed in the intent as swipeable zoomable pages, loading existing files from
 * disk and other paths through ImageLoader. With more than one photo the pager wraps around: the
 * adapter adds one extra page at each end, and onPageSelected silently jumps from an extra page to
 * the real page that shows the same photo. The title bar button either saves the current picture
 * as a JPEG or deletes the current photo, rebuilding the pager afterwards. mPosition and
 * mPageOffset are shared by paging, the title, deletion and the adapter's index mapping.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garsalix.edu.kindergartenv2.HoloBaseActivity;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.Utils;
import com.garsalix.edu.kindergartenv2.http.ImageLoader;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.view.MyViewPager;
import com.garsalix.edu.kindergartenv2.view.ZoomImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片浏览页面
 * 
 */
public class ImageViewsAct extends HoloBaseActivity implements ViewPager.OnPageChangeListener {

	private SamplePagerAdapter pagerAdapter;

	private List<String> photoPaths;

	private MyViewPager mViewPager;

	private int mPosition;

	private boolean fromReply = false;

	private int maxPhotoSize = 800;

	public ImageLoader mImageLoader;

	/**
	 * 1 when wrap-around pages exist at both ends, otherwise 0; a real pager page p shows photo p
	 * - mPageOffset.
	 */
	int mPageOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.imageviews);

		mImageLoader = new ImageLoader(this, 2048);

		setAppTitle(R.string.look_pictures);
		mViewPager = (MyViewPager) findViewById(R.id.id_img_viewpagers);

		mPageOffset = 0;
		// 从论坛进入时右上角显示保存功能，否则显示删除功能
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("image_browse_from_bbs")) {
				fromReply = intent.getBooleanExtra("image_browse_from_bbs", false);
			}
			photoPaths = intent.getStringArrayListExtra("image_browse_extras");
			if (fromReply) {
				mTitleBar.setOKBtnClickListener(getString(R.string.title_bar_save), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pages are tagged with their pager position before the wrap-around
						// mapping, so the current item's tag finds the page on screen.
						ZoomImageView img = (ZoomImageView) mViewPager.findViewWithTag("myview" + mViewPager.getCurrentItem());
						// saveImg stops a second tap from starting another save while one is
						// running; if no tagged page is found the tap does nothing.
						if (img != null && !saveImg) {
							saveImg = true;
							Drawable drawable = img.getDrawable();
							if (drawable != null) {
								Bitmap bitmap = drawableToBitmap(drawable);
								if (bitmap != null && !bitmap.isRecycled()) {
									File temp = new File(AppUtil.getSdCardFloder("WXFavorites"));
									if (!temp.exists()) {
										temp.mkdir();
									}
									String fname = temp.getAbsolutePath() + "/" + TimeUtil.getDateTimeNow("yyyyMMdd_HHmmss") + ".jpg";
									File f = new File(fname);
									FileOutputStream fout;
									try {
										if (f.exists()) {
											f.delete();
										}
										fout = new FileOutputStream(f);
										bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
										// Recycling is possible here because drawableToBitmap made
										// a new bitmap; the drawable on screen is not touched.
										bitmap.recycle();
										fout.flush();
										fout.close();
										if (f != null && f.isFile()) {
											try {
												Utils.scanMediaJpegFile(f);
											} catch (Exception e) {
												e.printStackTrace();
											}
											ToastUtil.showMessage(R.string.action_success);
											saveImg = false;
											return;
										}
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							// Reached whenever the success branch did not return: no drawable, an
							// unusable bitmap, an I/O error, or no file present afterwards.
							saveImg = false;
							ToastUtil.showMessage(R.string.action_fail);
						}
					}
				});
			} else {
				mTitleBar.setOKBtnClickListener(getString(R.string.text_delete), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deletePhoto();
					}
				});
			}
		}

		if (getPhotoSize() > 1) {
			mPageOffset = 1;
		}
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(10);
		pagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// The extra is a zero-based photo index shifted by mPageOffset to a pager position; with
		// three photos, index 0 opens page 1.
		if (intent.hasExtra("image_browser_index")) {
			int position = intent.getIntExtra("image_browser_index", 0);
			mViewPager.setCurrentItem(mPageOffset + position, false);
		} else {
			// Without an index the viewer opens on the first photo, not on the wrap-around page.
			mViewPager.setCurrentItem(mPageOffset, false);
		}
		PageTitleChanged();
	}
	private boolean saveImg = false;
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private void PageTitleChanged() {
		// With three photos and offset 1, pager page 1 gives "(1/3)" and page 3 gives "(3/3)".
		String titleStr = "(" + (mPosition + 1 - mPageOffset) + "/" + getPhotoSize() + ")";
		mTitleBar.setTitle(getString(R.string.look_pictures) + titleStr);
	}

	@Override
	public void onPageSelected(int index) {
		mPosition = index;
		// With three photos the pages are 0 to 4. Landing on page 0 jumps to page 3, which shows
		// the same last photo, and landing on page 4 jumps to page 1, the first photo. Passing
		// false makes the jump unanimated.
		if (mPageOffset > 0) {
			if (index == 0) {
				mPosition = getPhotoSize();
				mViewPager.setCurrentItem(mPosition, false);
			} else if (index > getPhotoSize()) {
				mPosition = mPageOffset;
				mViewPager.setCurrentItem(mPosition, false);
			}
		}
		PageTitleChanged();
	}

	private int getPhotoSize() {
		return photoPaths != null ? photoPaths.size() : 0;
	}

	@Override
	public void onBackPressed() {
		// Set before super finishes the screen: finish() hands back the result set so far.
		setResult(Constants.ACTIVITY_RET_FROM_IMAGE_VIEW);
		super.onBackPressed();
		finish();
	}

	private class SamplePagerAdapter extends PagerAdapter {
		private ZoomImageView mCurrentView;

		@Override
		public int getCount() {
			// One extra page at each end when wrapping, so three photos give five pages.
			return getPhotoSize() + mPageOffset + mPageOffset;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			String name = "myview" + position;
			// Maps the pager position to a photo index. With three photos, page 0 shows photo 2,
			// pages 1 to 3 show photos 0 to 2, and page 4 shows photo 0.
			if (mPageOffset > 0) {
				if (position == 0) {
					position = getPhotoSize() - 1;
				} else if (position > getPhotoSize()) {
					position = 0;
				} else {
					position--;
				}
			}
			mCurrentView = new ZoomImageView(container.getContext());
			if (photoPaths != null && !StringUtil.isEmpty(photoPaths.get(position))) {
				String path = photoPaths.get(position);
				File f = new File(path);
				// A path naming an existing file is loaded from disk. Otherwise the path goes to
				// the loader with "/s_" replaced by "/b_".
				if (f.isFile() && f.exists()) {
					mImageLoader.loadImage(f, mCurrentView);
				} else {
					path = path.replace("/s_", "/b_");
					mImageLoader.loadImage(path, mCurrentView);
				}
			}

			// 给ImageView(界面)设置参数
			mCurrentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mCurrentView.setTag(name);
			container.addView(mCurrentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return mCurrentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Removes the current photo by the same photo index from both this list and NewTopicAct, then
	 * moves back one page.
	 */
	private void deletePhoto() {
		if (mPosition - mPageOffset < getPhotoSize()) {
			photoPaths.remove(mPosition - mPageOffset);
			NewTopicAct.delImage(mPosition - mPageOffset);
		}

		// Once fewer than two photos remain, the wrap-around pages are dropped, so the last photo
		// sits at pager page 0.
		if (mPageOffset > 0 && getPhotoSize() < 2) {
			mPosition = 0;
			mPageOffset = 0;
		}

		// Example: with three photos, viewing photo 1 on page 2, two photos remain after the
		// delete and mPosition becomes 1, which shows photo 0. Deleting the first photo gives page
		// 0, which is clamped to the first real page, now showing the next photo. With no photos
		// left the screen finishes with the image-view result code.
		mPosition--;
		if (getPhotoSize() > 0 && mPosition < mPageOffset) {
			mPosition = mPageOffset;
		} else if (getPhotoSize() < 1) {
			pagerAdapter.notifyDataSetChanged();
			setResult(Constants.ACTIVITY_RET_FROM_IMAGE_VIEW);
			finish();
			return;
		}
		pagerAdapter.notifyDataSetChanged();
		// Setting the adapter again makes the pager rebuild every page, since the count and the
		// photo behind each position changed.
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(mPosition);
		PageTitleChanged();
	}

	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap, using RGB_565 only when the
	 * drawable reports itself opaque. The intrinsic width and height must be positive, since
	 * Bitmap.createBitmap rejects zero or negative sizes.
	 */
	Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
