/*
 * Base list adapter that collects paged data. putData and putReverseData append or prepend one
 * page at a time, reload page 1 from scratch, and replace the previous batch when the same page
 * number is loaded again. mTotal holds the caller's total count and can differ from getCount,
 * which is the number of items held.
 */
package com.garsalix.edu.kindergartenv2.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
	private int currentIndex = -1;
	private List<T> mList = new ArrayList<T>();
	/**
	 * The most recently added page. It is kept by reference and cleared when the same page is
	 * loaded again, so callers should not reuse that list.
	 */
	private List<T> mLastList;
	private int mTotal;

	
	public List<T> getList() {
		return mList;
	}
	
	public int getTotal() {
		return mTotal;
	}
	
	public void Remove(T t) {
		if (mList != null) {
			mList.remove(t);
			mTotal--;
		}
		notifyDataSetChanged();
	}

	public void ResetAdapter() {
		if (mList != null)
			mList.clear();
		mTotal = 0;
	}

	public void AddData(T bean) {
		if (mList != null) {
			mList.add(bean);
			mTotal++;
		}
		notifyDataSetChanged();
	}
	
	public void putData(List<T> list) {
		putData(list, list.size());
	}
	
	public void putData(List<T> list, int total) {
		putData(list, 1, total);
	}

	/**
	 * Example: page 2 adds [c, d], and a second call for page 2 with [c, e] removes c and d first,
	 * giving [a, b, c, e] rather than duplicates.
	 */
	public void putData(List<T> list, int pageIndex, int total) {
		if (pageIndex == 1) {
			ResetAdapter();
		} else if (currentIndex == pageIndex && mLastList != null && mLastList.size() > 0 && mList != null && mList.size() > 0) {
			//删除LastList重复业务
			for (T t : mLastList) {
				mList.remove(t);
			}
			mLastList.clear();
			mLastList = null;
		}
		currentIndex = pageIndex;
		mLastList = list;
		// Taken as given, such as a server's total, and not counted from the items.
		mTotal = total;
		if (mLastList != null && mLastList.size() > 0)
			mList.addAll(mLastList);
		notifyDataSetChanged();
	}
	
	public void putReverseData(List<T> list, int pageIndex, int total) {
		if (pageIndex == 1) {
			ResetAdapter();
		} else if (currentIndex == pageIndex && mLastList != null && mLastList.size() > 0 && mList != null && mList.size() > 0) {
			for (T t : mLastList) {
				mList.remove(t);
			}
			mLastList.clear();
			mLastList = null;
		}
		currentIndex = pageIndex;
		mLastList = list;
		mTotal = total;
		if (mLastList != null && mLastList.size() > 0)
			mList.addAll(0, mLastList);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
