/*
 * Shares one fixed pool of two threads; only tasks started with
 * executeOnExecutor(DUAL_THREAD_EXECUTOR) use it, and its threads are never shut down.
 */
package com.garsalix.edu.kindergartenv2.download;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 下载任务基类：系统 AsyncTask 加一个双线程执行器，最多同时下载两个文件
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
