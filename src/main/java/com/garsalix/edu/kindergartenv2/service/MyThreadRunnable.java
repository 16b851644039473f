/*
 * Base for background tasks: run drops the thread to background priority, then calls runImpl,
 * which can poll isInterrupted.
 */
package com.garsalix.edu.kindergartenv2.service;

import android.os.Process;

public abstract class MyThreadRunnable implements Runnable {

    /**
     * 以后台优先级运行runImpl
     */
    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        runImpl();
    }

    protected boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    public abstract void runImpl();
}
