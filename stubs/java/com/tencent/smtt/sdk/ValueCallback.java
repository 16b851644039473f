package com.tencent.smtt.sdk;

/** Stand-in for the Tencent X5 SDK: the framework's ValueCallback. */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
