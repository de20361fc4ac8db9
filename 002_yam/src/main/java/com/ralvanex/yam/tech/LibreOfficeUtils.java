package com.ralvanex.yam.tech;

import com.ralvanex.util.io.FileModificationListener;
import com.ralvanex.util.io.FileMonitor;
import com.ralvanex.util.plaf.OSUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits documents in LibreOffice (the soffice program on the PATH).
 */
public final class LibreOfficeUtils {

    private static final Logger log = LoggerFactory.getLogger(LibreOfficeUtils.class);

    /** How often the edited file is checked for changes, in milliseconds. */
    private static final long MONITOR_INTERVAL = 1000;

    private LibreOfficeUtils() {
    }

    /**
     * @return the soffice executable, null if LibreOffice is not installed
     */
    private static File findSoffice() {
        return OSUtils.findExecutableOnPath("soffice.exe", "soffice", "soffice");
    }

    public static boolean isLibreOfficeInstalled() {
        return findSoffice() != null;
    }

    /**
     * Writes the content to a temporary file named fileName, opens it in LibreOffice and waits
     * until LibreOffice exits. Each save of the file meanwhile is reported to the listener.
     */
    public static void editInLibreOffice(String fileName, byte[] content, FileModificationListener listener) throws IOException, InterruptedException {
        File soffice = findSoffice();
        if (soffice == null) {
            throw new IOException("LibreOffice (soffice) not found on the PATH");
        }
        File dir = Files.createTempDirectory("yam-edit").toFile();
        dir.deleteOnExit();
        File file = new File(dir, fileName);
        FileUtils.writeByteArrayToFile(file, content);
        file.deleteOnExit();
        FileMonitor monitor = new FileMonitor(file, MONITOR_INTERVAL, listener);
        monitor.start();
        try {
            log.debug("Opening {} in {}", file, soffice);
            Process p = new ProcessBuilder(soffice.getAbsolutePath(), "--norestore", file.getAbsolutePath())
                    .inheritIO().start();
            int exit = p.waitFor();
            log.debug("LibreOffice exited with {} for {}", exit, file);
            // lets the monitor see a save made just before LibreOffice closed
            Thread.sleep(2 * MONITOR_INTERVAL);
        } finally {
            monitor.stop();
        }
    }
}
