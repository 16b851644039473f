/*
 * Callback through which MyFilterInputStream reports each read as a percentage.
 */
package com.garsalix.edu.kindergartenv2.download;

public interface DownloadListener {
    public void onDownload(int progress);
}
