/* Stand-in for OutlookDD (de.wim.outldd.OutlookDD; Windows-native Outlook drag and drop, not available): only the members yam calls. */
package de.wim.outldd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Entry point of the Outlook drag and drop support. The stand-in has no native part: init only
 * notes in the log file that Outlook items cannot be dropped, so drops of plain files work as
 * before and Outlook items are not turned into files.
 */
public final class OutlookDD {

    /** Outlook items dropped are handed over as temporary files. */
    public static final int MODE_TEMP_FILES = 1;

    private static File logFile;

    private static boolean append;

    private OutlookDD() {
    }

    /**
     * Sets the file the library logs to; append false empties it first.
     */
    public static synchronized void setLogFile(File file, boolean append) {
        OutlookDD.logFile = file;
        OutlookDD.append = append;
    }

    /**
     * Starts the support in the given mode.
     */
    public static synchronized void init(int mode) throws IOException {
        if (logFile != null) {
            try (Writer w = new FileWriter(logFile, append)) {
                w.write(new Date() + " init(mode=" + mode + "): native Outlook drag and drop not available\n");
            }
            append = true;
        }
    }
}
