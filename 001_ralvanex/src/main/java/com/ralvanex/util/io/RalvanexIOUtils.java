package com.ralvanex.util.io;

import com.ralvanex.util.progress.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream utilities.
 *
 */
public final class RalvanexIOUtils {

    private static final int BUFFER_SIZE = 64 * 1024;

    private RalvanexIOUtils() {
    }

    /**
     * Copies the whole input to the output, telling the listener the fraction copied (0 to 1) each
     * time it grows by a percent. With an unknown total length (0 or less) the listener gets -1
     * (indeterminate) once.
     *
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, OutputStream out, long totalLength, ProgressListener pl) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long copied = 0;
        long reportedPercent = -1;
        if (totalLength <= 0) {
            pl.progress(-1);
        }
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            copied += n;
            if (totalLength > 0) {
                long percent = Math.min(100, copied * 100 / totalLength);
                if (percent != reportedPercent) {
                    reportedPercent = percent;
                    pl.progress(Math.min(1d, (double) copied / totalLength));
                }
            }
        }
        return copied;
    }
}
