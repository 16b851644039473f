package com.huawei.hms.push;

/** Stand-in for Huawei HMS push: a pass-through message, known only by its data. */
public class RemoteMessage {
	private final String mData;

	public RemoteMessage(String data) {
		mData = data;
	}

	public String getData() {
		return mData;
	}
}
