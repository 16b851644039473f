/*
 * ViewPager subclass that turns those exceptions into ordinary results, so a child's pinch cannot
 * crash the pager.
 */
package com.garsalix.edu.kindergartenv2.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 子页面双指缩放时 ViewPager 会因触点序号越界抛异常，这里吞掉
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			// Returning false means the pager does not intercept, so the child keeps the gesture.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			// Returning false reports the event as not handled.
			return false;
		}
	}
}
