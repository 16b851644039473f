/*
 * Callback contract for AqClient requests: start, typed success, failure.
 */
package com.garsalix.edu.kindergartenv2.http;

public interface IAqCallBack<T> {
    public void onHttpStarted();

    public void onHttpSuccess(T result);

    public void onHttpFailure(Exception ex);
}
