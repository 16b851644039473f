/*
 * Adds a completion callback that delivers an input stream to the URL-keyed download callbacks.
 */
package com.garsalix.edu.kindergartenv2.util;

import java.io.InputStream;

public interface DownloadStream extends DownloadObj {
    void onComplete(InputStream is);
}
