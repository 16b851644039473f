/*
 * Pairs a bucket id with its display name; toString returns the name, so adapters that show
 * toString display it.
 */
package com.garsalix.edu.kindergartenv2.comm;

/**
 * 一个相册；id 为 null 表示全部照片
 */
public class MediaStoreBucket {
	private final String mId, mName;

	public MediaStoreBucket(String id, String name) {
		mId = id;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	@Override
	public String toString() {
		return mName;
	}
}
