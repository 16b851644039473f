/*
 * Creates default-named threads at priority NORM_PRIORITY - 1, which is 4, for any executor given
 * this factory.
 */
package com.garsalix.edu.kindergartenv2.service;

import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池的线程工厂：略低于界面线程的优先级
 */
public class MyThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		return t;
	}
}
