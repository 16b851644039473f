/*
 * Number badge wrapped around an existing view. The constructor replaces the target in its parent
 * with a FrameLayout holding the target and then the badge, so the target must already have a
 * ViewGroup parent. The badge starts hidden, top-right, with 5 dp side padding; the position and
 * margin setters rely on its FrameLayout layout params.
 */
package com.garsalix.edu.kindergartenv2.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 叠在目标 View 上的数字徽标：把目标就地包进一个 FrameLayout，徽标是其中的第二个子 View
 */
public class BadgeView extends TextView {
	/** 位置 1 左上, 2 右上, 3 左下, 4 右下, 5 居中 */
	private static final int[] GRAVITY = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int p = (int) (5 * getResources().getDisplayMetrics().density);
		setPadding(p, 0, p, 0);
		setVisibility(View.GONE);

		// Index and layout params are read before removeView, so the frame takes the target's
		// exact slot and size in the parent.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, lp);
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// GRAVITY[1] is the default top-right position.
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, GRAVITY[1]));
	}

	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// Position is 1-based, from 1 to 5; any other value throws ArrayIndexOutOfBoundsException.
		lp.gravity = GRAVITY[position - 1];
		setLayoutParams(lp);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.setMargins(horizontal, vertical, horizontal, vertical);
		setLayoutParams(lp);
	}

	/**
	 * 在当前数字上加 n
	 */
	public void increment(int n) {
		int count = 0;
		try {
			// Empty or non-numeric text counts as 0. Example: text "3" with increment(2) becomes
			// "5".
			count = Integer.parseInt(getText().toString());
		} catch (NumberFormatException e) {
		}
		setText(String.valueOf(count + n));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
