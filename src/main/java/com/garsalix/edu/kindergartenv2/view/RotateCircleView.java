/*
 * Draws a row of page-indicator dots, with an optional title TextView whose text is set along with
 * the selection. initView only stores the dot count and the title view, and nothing is drawn until
 * setSelected runs, which removes all children and adds one dot per count. A position outside 0 to
 * count-1 leaves every dot unhighlighted.
 */
package com.garsalix.edu.kindergartenv2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.util.DensityUtil;

/**
 * 轮转圆点提示条
 *
 */
public class RotateCircleView extends LinearLayout {
	private Context mContext;
	private int mCount;
	private TextView mTitle;


	public RotateCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	
	/**
	 * 初始化方法,单纯显示圆点
	 * @param count 圆点个数
	 */
	public void initView(int count)
	{
		initView(null, count);
	}
	
	/**
	 * 初始化方法,既可显示圆点, 又可显示文本
	 * @param title 文本view
	 * @param count 圆点个数
	 */
	public void initView(TextView title, int count)
	{
		mTitle = title;
		mCount = count;
	}
	
	/**
	 * 设置已选的圆点
	 * 
	 * @param position 选中圆点的位置
	 */
	public void setSelcted(int position)
	{
		setSelected(position, null);
	}
	
	public void setSelected(int position, String title)
	{
		removeAllViews();
		
		if(mTitle != null)
		{
			mTitle.setText(title);
		}
		
		// Dots are 8dp squares with an 8dp left margin, all sharing one LayoutParams object.
		int size = DensityUtil.dip2px(mContext, 8);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
		layoutParams.leftMargin = size;

		for (int i = 0; i < mCount; i++) {
			ImageView iv = new ImageView(mContext);
			if (position == i) {
				iv.setImageResource(R.drawable.page_indicator_focused);
			} else {
				iv.setImageResource(R.drawable.page_indicator);
			}
			iv.setLayoutParams(layoutParams);
			addView(iv);
		}
	}
}
