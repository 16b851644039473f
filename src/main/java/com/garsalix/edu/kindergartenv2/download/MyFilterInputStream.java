/*
 * Wraps a stream so that each read reports a percentage, capped at 100, to a DownloadListener;
 * read(byte[]) reaches the override through FilterInputStream's delegation.
 */
package com.garsalix.edu.kindergartenv2.download;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyFilterInputStream extends FilterInputStream {
    long length;
    long progress;
    private DownloadListener listener;

    public MyFilterInputStream(InputStream in, long pLength, final DownloadListener listener) {

		super(in);

        this.length = pLength;
		this.listener = listener;
	}

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int readCount = super.read(buffer, offset, length);
        if (listener != null && readCount > 0) {
            // With no known length (-1), the first chunk sets a guessed total of ten times its
            // size; 8192 bytes gives 81920.
            if (progress == 0 && this.length < 0)
                this.length = readCount * 10;
            this.progress += readCount;
            if (this.progress >= this.length)
                this.progress = this.length;
            listener.onDownload((int) (this.progress * 100 / this.length));
        }
        return readCount;

    }
    @Override
	public long skip(long byteCount) throws IOException {
		long skipped = 0;
		long count = 0;
		// A zero-byte inner skip falls back to reading one byte, and the end of the stream returns
		// the shorter count.
		while (skipped < byteCount) {
			count = in.skip(byteCount - skipped);
			if (count == 0) {
				int singleChar = read();
				if (singleChar < 0) {
					return skipped;
				}
				count = 1;
			}
			skipped += count;
		}
		return skipped;
	}
}
