/*
 * Wraps an HTTP entity so that writing it reports progress. writeTo first reports 0, or -1 if the
 * length is unknown, then writes the wrapped entity through a counting stream that reports the
 * written fraction after each write.
 */
package com.ralvanex.util.progress;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an entity and reports to a ProgressListener how much of it has been written.
 */
public class ProgressHttpEntity extends HttpEntityWrapper {

    private final ProgressListener listener;

    public ProgressHttpEntity(HttpEntity wrapped, ProgressListener listener) {
        super(wrapped);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Only a positive length counts as known, which also keeps the division below away from
        // zero.
        final long total = getContentLength();
        listener.progress(total > 0 ? 0 : -1);
        super.writeTo(new FilterOutputStream(out) {

            // A new stream, and so a new counter, is made on each writeTo call.
            private long written;

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                count(1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                count(len);
            }

            private void count(int len) {
                written += len;
                // For example, 2500 of 10000 bytes reports 0.25; the cap keeps the value at 1 if
                // more bytes are written than declared.
                listener.progress(total > 0 ? Math.min(1d, (double) written / total) : -1);
            }
        });
    }
}
