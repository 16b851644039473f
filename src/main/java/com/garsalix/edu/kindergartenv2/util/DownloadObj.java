/*
 * Callbacks for one download, keyed by its URL: progress, completion with the local file, or
 * failure.
 */
package com.garsalix.edu.kindergartenv2.util;

import java.io.File;

public interface DownloadObj {
    void onComplete(String url, File localFile);

    void onProgress(String url, int progress);

    void onFail(String url, Exception e);
}
