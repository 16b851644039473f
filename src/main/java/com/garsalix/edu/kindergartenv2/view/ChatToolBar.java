/*
 * A custom chat input bar that the layout inflates from XML and that switches between typing,
 * voice recording, an extension panel and a face picker. A single send button cycles through
 * states kept in its tag, and a text watcher on the input field drives those states. Clicks on the
 * more and face buttons decide which part of the bottom panel is visible. Tapping a face inserts a
 * six-character code shown as an image span, and the delete cell erases either a whole code or one
 * character. The photo, camera and location buttons launch activities through mainAct, so loadFrom
 * must run before they are tapped.
 */
package com.garsalix.edu.kindergartenv2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.MsgListEntity;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.LocationAct;
import com.garsalix.edu.kindergartenv2.act.PhotoSelectAct;
import com.garsalix.edu.kindergartenv2.chartBiz.MsgBusiness;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.DensityUtil;
import com.garsalix.edu.kindergartenv2.util.NetUtils;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.widget.ButtonRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.app.Activity;

public class ChatToolBar extends LinearLayout implements
		android.view.View.OnClickListener {
	private Button mBtnFace;
	private Button mBtnMore;
	/**
	 * The tag holds the button's mode: 1 means text is present and a tap sends it, 2 shows the
	 * audio icon and a tap enters voice mode, and 3 shows the text icon and a tap returns to
	 * typing.
	 */
	private Button mBtnSend;
	private EditText mEditContext;
	/**
	 * Holds mToolbar and mBQingbar; the more and face buttons choose which child shows inside it,
	 * or hide it.
	 */
	private LinearLayout mBottom;
	private ViewPager mViewPager;

	/**
	 * Stays null until the face bar is first shown, and the pages are built only then.
	 */
	private MyViewPagerAdapter mAdapter;
	private RotateCircleView mCircle;

	// 扩展框
	private LinearLayout mToolbar;
	private LinearLayout mBQingbar;
	private Button mBtnPhoto;
	private Button mBtnCamera;
	private Button mBtnLoc;
	/**
	 * Set only by loadFrom and used only to launch the photo, camera and location screens.
	 */
	private Activity mainAct;
	private ButtonRecord mBtnVoice;

	boolean isPostMsg = false;

	/**
	 * Holds 89 entries, cut into pages of 21; btn_del sits at 20, 41, 62 and 83, the last cell of
	 * each full page, and every other index n shows the face whose code is fx_0 followed by n
	 * padded to two digits.
	 */
	public static final int[] imageIds = { R.drawable.fx_000, R.drawable.fx_001, R.drawable.fx_002, R.drawable.fx_003, R.drawable.fx_004,
			R.drawable.fx_005, R.drawable.fx_006, R.drawable.fx_007, R.drawable.fx_008, R.drawable.fx_009, R.drawable.fx_010, R.drawable.fx_011,
			R.drawable.fx_012, R.drawable.fx_013, R.drawable.fx_014, R.drawable.fx_015, R.drawable.fx_016, R.drawable.fx_017, R.drawable.fx_018,
			R.drawable.fx_019, R.drawable.btn_del, R.drawable.fx_021, R.drawable.fx_022,R.drawable.fx_023, R.drawable.fx_024, R.drawable.fx_025,
			R.drawable.fx_026, R.drawable.fx_027, R.drawable.fx_028, R.drawable.fx_029, R.drawable.fx_030, R.drawable.fx_031,R.drawable.fx_032,
			R.drawable.fx_033, R.drawable.fx_034, R.drawable.fx_035, R.drawable.fx_036, R.drawable.fx_037, R.drawable.fx_038, R.drawable.fx_039,
			R.drawable.fx_040, R.drawable.btn_del, R.drawable.fx_042, R.drawable.fx_043, R.drawable.fx_044, R.drawable.fx_045, R.drawable.fx_046,
			R.drawable.fx_047, R.drawable.fx_048, R.drawable.fx_049, R.drawable.fx_050, R.drawable.fx_051, R.drawable.fx_052, R.drawable.fx_053,
			R.drawable.fx_054, R.drawable.fx_055, R.drawable.fx_056, R.drawable.fx_057, R.drawable.fx_058, R.drawable.fx_059, R.drawable.fx_060,
			R.drawable.fx_061, R.drawable.btn_del, R.drawable.fx_063, R.drawable.fx_064, R.drawable.fx_065, R.drawable.fx_066, R.drawable.fx_067,
			R.drawable.fx_068, R.drawable.fx_069, R.drawable.fx_070, R.drawable.fx_071, R.drawable.fx_072, R.drawable.fx_073, R.drawable.fx_074,
			R.drawable.fx_075, R.drawable.fx_076, R.drawable.fx_077, R.drawable.fx_078, R.drawable.fx_079, R.drawable.fx_080, R.drawable.fx_081,
			R.drawable.fx_082, R.drawable.btn_del, R.drawable.fx_084, R.drawable.fx_085, R.drawable.fx_086, R.drawable.fx_087, R.drawable.fx_088 };
	
	/**
	 * Must be called before a photo, camera or location click, because those paths pass mainAct
	 * on.
	 */
	public void loadFrom(Activity act){
		this.mainAct=act;
	}

	/**
	 * This two-argument constructor is the one the layout inflater calls for the XML tag.
	 */
	public ChatToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewLayout(context);

	}

	/**
	 * 绑定界面
	 * 
	 * @param context
	 */
	private void initViewLayout(Context context) {
		// Attaching to this view makes the inflated children its own, so the findViewById calls
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.chattool_bar, this, true);
		// 用户输入
		mBtnFace = (Button) findViewById(R.id.id_btn_face);
		mBtnMore = (Button) findViewById(R.id.id_btn_more);
		mBtnVoice = (ButtonRecord) findViewById(R.id.id_btn_voice);

		mBtnSend = (Button) findViewById(R.id.id_btn_send);

		// 声音状态
		mBtnSend.setBackgroundResource(R.drawable.btn_audio);
		// The bar starts in mode 2, with a 40 by 40 dp audio icon and no label.
		mBtnSend.getLayoutParams().width = DensityUtil.dip2px(getContext(), 40);
		mBtnSend.getLayoutParams().height = DensityUtil
				.dip2px(getContext(), 40);
		mBtnSend.setText("");
		mBtnSend.setTag(2);
		// 文本内容
		mEditContext = (EditText) findViewById(R.id.id_edt_content);
		mEditContext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty content turns the button into a 50 by 30 dp send button (tag 1),
				// and emptying the field brings back the audio icon (tag 2); this runs for faces
				// and deletes too, since they edit the same text.
				if (mEditContext.getText().length() > 0) {
					mBtnSend.setBackgroundResource(R.drawable.bg_edittext);
					mBtnSend.getLayoutParams().width = DensityUtil.dip2px(
							getContext(), 50);
					mBtnSend.getLayoutParams().height = DensityUtil.dip2px(
							getContext(), 30);
					mBtnSend.setText("发送");
					mBtnSend.setTag(1);
				} else {
					mBtnSend.setBackgroundResource(R.drawable.btn_audio);
					mBtnSend.setText("");
					mBtnSend.getLayoutParams().width = DensityUtil.dip2px(
							getContext(), 40);
					mBtnSend.getLayoutParams().height = DensityUtil.dip2px(
							getContext(), 40);
					mBtnSend.setTag(2);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 事件绑定
		mBtnFace.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);

		// 底部扩展布局
		mBottom = (LinearLayout) findViewById(R.id.id_more_bar);
		mToolbar = (LinearLayout) findViewById(R.id.id_tool_bar);
		mBQingbar = (LinearLayout) findViewById(R.id.id_biaoqing_bar);
		mBtnPhoto = (Button) findViewById(R.id.id_ms_photo);
		mBtnCamera = (Button) findViewById(R.id.id_ms_camera);
		mBtnLoc = (Button) findViewById(R.id.id_ms_location);
		// 添加事件
		mBtnPhoto.setOnClickListener(this);
		mBtnCamera.setOnClickListener(this);
		mBtnLoc.setOnClickListener(this);
		// 表情
		mViewPager = (ViewPager) findViewById(R.id.id_face_viewpager);
		mCircle = (RotateCircleView) findViewById(R.id.image_circle);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// The soft keyboard is hidden on every click, before the switch runs.
		AppUtil.hideSoftInput(getContext());
		switch (view.getId()) {
		case R.id.id_btn_more: {
			// Hidden panel opens on the toolbar; a visible toolbar closes the panel; a visible
			// face bar gives way to the toolbar.
			if (mBottom.getVisibility() == View.GONE) {
				mToolbar.setVisibility(View.VISIBLE);
				mBQingbar.setVisibility(View.GONE);
				mBottom.setVisibility(View.VISIBLE);
			} else {
				if (mToolbar.getVisibility() == View.VISIBLE) {
					mBottom.setVisibility(View.GONE);
				} else {
					mToolbar.setVisibility(View.VISIBLE);
					mBQingbar.setVisibility(View.GONE);
				}
			}
		}
			break;
		case R.id.id_btn_face: {
			// Mirrors the more button: an opening panel or a visible toolbar leads to the face
			// bar, and a visible face bar closes the panel.
			if (mBottom.getVisibility() == View.GONE) {
				mBottom.setVisibility(View.VISIBLE);
				showBiaoQingDialog();
			} else {
				if (mToolbar.getVisibility() == View.VISIBLE) {
					mToolbar.setVisibility(View.GONE);
					showBiaoQingDialog();
				} else {
					mBottom.setVisibility(View.GONE);
				}
			}
		}
			break;
		case R.id.id_btn_send: {
			mToolbar.setVisibility(View.GONE);
			mBQingbar.setVisibility(View.GONE);
			mBottom.setVisibility(View.GONE);
			// Every tap on this button closes the bottom panel first, then acts on the mode stored
			// in the tag.
			int tag = (Integer) mBtnSend.getTag();
			if (tag == 2) {
				mBtnSend.setBackgroundResource(R.drawable.btn_text);
				mBtnSend.setTag(3);
				mBtnSend.getLayoutParams().width = DensityUtil.dip2px(
						getContext(), 40);
				mBtnSend.getLayoutParams().height = DensityUtil.dip2px(
						getContext(), 40);
				mBtnSend.setText("");
				mEditContext.setVisibility(View.GONE);
				mBtnVoice.setVisibility(View.VISIBLE);
			} else if (tag == 3) {
				mBtnSend.setBackgroundResource(R.drawable.btn_audio);
				mBtnSend.getLayoutParams().width = DensityUtil.dip2px(
						getContext(), 40);
				mBtnSend.getLayoutParams().height = DensityUtil.dip2px(
						getContext(), 40);
				mBtnSend.setText("");
				mBtnSend.setTag(2);
				mEditContext.setVisibility(View.VISIBLE);
				mBtnVoice.setVisibility(View.GONE);
			} else {
				final String msgStr = mEditContext.getText().toString().trim();
				if (!StringUtil.isEmpty(msgStr)) {
					// Clearing the field makes the watcher reset the button to tag 2; msgStr was
					// captured first, so the text still gets sent.
					mEditContext.setText("");
					// The send runs as a posted task on the current thread's looper, after this
					// click has returned.
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							MsgBean bean = new MsgBean();
							bean.setAllContent(msgStr);
							bean.setMsgType(MsgListEntity.PRT_TEXT);
							MsgBusiness.getInstance().doSendMessage(bean);
						}});
				}
			}
		}
			break;
		// 扩展栏事件设置
		case R.id.id_ms_photo:
			// Each extension action is refused with a toast while offline.
			if(!NetUtils.isConnected(getContext())){
				ToastUtil.showMessage(R.string.network_error);
				break;
			}
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Opens an image picker for external images with request code 1001 and mainAct as the
			// launcher.
			ToastUtil.startActivityForResult(mainAct, intent, 1001);
			break;
		case R.id.id_ms_camera:
			if(!NetUtils.isConnected(getContext())){
				ToastUtil.showMessage(R.string.network_error);
				break;
			}
			Intent i=new Intent();
			i.setClass(mainAct, PhotoSelectAct.class);
			// PhotoSelectAct receives formType 3.
			i.putExtra("formType", 3);
			ToastUtil.startActivity(mainAct, i);
			break;
		case R.id.id_ms_location:
			if(!NetUtils.isConnected(getContext())){
				ToastUtil.showMessage(R.string.network_error);
				break;
			}
			Intent locationIntent=new Intent(mainAct, LocationAct.class);
			// Uses request code 1003 for the location screen.
			ToastUtil.startActivityForResult(mainAct, locationIntent, 1003);
			break;
		}

	}

	private List<View> getViews() {
		List<View> views = new ArrayList<View>();
		// 表情翻页总共5页
		int pageCount = 5;

		// The page indicator gets one mark per page, and page 0 starts selected; onPageSelected
		// keeps it in step later on.
		mCircle.initView(pageCount);
		mCircle.setSelcted(0);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < imageIds.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}

		// Page i shows entries i*21 to (i+1)*21; page 4 runs from 84 to the list end at 89, so it
		// has only 5 faces and no delete cell.
		for (int i = 0; i < pageCount; i++) {

			GridView view = new GridView(getContext());
			SimpleAdapter simpleAdapter;

			if (i == 4) {
				simpleAdapter = new SimpleAdapter(getContext(),
						listItems.subList(i * 21, listItems.size()),
						R.layout.face_dialog_gridview_item,
						new String[] { "image" },
						new int[] { R.id.image });
			} else {
				simpleAdapter = new SimpleAdapter(getContext(),
						listItems.subList(i * 21, (i + 1) * 21),
						R.layout.face_dialog_gridview_item,
						new String[] { "image" },
						new int[] { R.id.image });
			}

			view.setAdapter(simpleAdapter);
			// Seven columns turn 21 cells into three rows.
			view.setNumColumns(7);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The page number is captured so a click can turn its grid position into an overall
			// index.
			final int p = i;
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Position 20 is the btn_del cell on every full page; the short last page
					// never reaches it.
					if (position == 20) {
						String text = mEditContext.getText().toString();
						String zhengze = "fx_0[0-9]{2}";
						int index = mEditContext.getSelectionStart();

						// With at least six characters before the cursor, a trailing face code is
						// removed whole: text hifx_012 with the cursor at 8 checks fx_012,
						// matches, and leaves hi.
						if (index > 5) {
							String str = text.substring(index - 6, index);
							SpannableString spannableString = new SpannableString(
									str);
							Pattern patten = Pattern.compile(zhengze,
									Pattern.CASE_INSENSITIVE);
							Matcher matcher = patten.matcher(spannableString);
							if (matcher.find()) {
								mEditContext.getText().delete(index - 6, index);
								return;
							}
						}
						// Otherwise a single character before the cursor is deleted, and nothing
						// happens at position 0.
						if (index > 0) {
							mEditContext.getText().delete(index - 1, index);
						}

					} else {
						// Example: page 2, position 3 gives po 45, code fx_045, image
						// imageIds[45]; po never exceeds 88, so the modulo does not change it.
						int po = position + p * 21;

						// 显示录入表情
						Bitmap bitmap = BitmapFactory.decodeResource(
								getContext().getResources(),
								imageIds[po % imageIds.length]);
						ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
						String str = "fx_0" + po;
						// Single digits need an extra zero so every code is six characters long:
						// po 5 becomes fx_005.
						if (po < 10) {
							str = "fx_00" + po;
						}
						SpannableString spannableString = new SpannableString(
								str);
						// The image covers all six characters, so the code shows as one picture
						// while the plain code remains in the text.
						spannableString.setSpan(imageSpan, 0, 6,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						mEditContext.append(spannableString);

					}
				}
			});
			views.add(view);
		}
		return views;
	}

	private void showBiaoQingDialog() {
		mBtnVoice.setVisibility(View.GONE);
		mEditContext.setVisibility(View.VISIBLE);
		// Showing faces leaves voice mode: the text box comes back and a tag 3 button gets the
		// audio icon and tag 2 again.
		int tag = (Integer) mBtnSend.getTag();
		if (tag == 3) {
			mBtnSend.setTag(2);
			mBtnSend.setBackgroundResource(R.drawable.btn_audio);
			mBtnSend.getLayoutParams().width = DensityUtil.dip2px(getContext(),
					40);
			mBtnSend.getLayoutParams().height = DensityUtil.dip2px(getContext(),
					40);
			mBtnSend.setText("");
		}
		mToolbar.setVisibility(View.GONE);
		mBQingbar.setVisibility(View.VISIBLE);

		// Pages and listeners are created once; later calls reuse the same grids and adapter.
		if (mAdapter == null) {

			mAdapter = new MyViewPagerAdapter(getViews());
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					mCircle.setSelcted(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}

	}

	/**
	 * Serves the face grids built by getViews as pages, and each page's view object is also its
	 * key.
	 */
	class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is returned as the key, which is why isViewFromObject only
			// checks identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
