package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

/** Stand-in for Huawei AGConnect: opens the config JSON when it is first read. */
public abstract class LazyInputStream {
	final Context context;

	public LazyInputStream(Context context) {
		this.context = context;
	}

	public abstract InputStream get(Context context);
}
