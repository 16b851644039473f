package com.tencent.smtt.sdk;

/** Stand-in for the Tencent X5 SDK: only the quota updater type. */
public class WebStorage {
	public interface QuotaUpdater {
		void updateQuota(long newQuota);
	}
}
