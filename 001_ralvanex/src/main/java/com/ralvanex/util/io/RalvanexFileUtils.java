package com.ralvanex.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Ralvanex directories and file helpers.
 */
public final class RalvanexFileUtils {

    private static final String DIR_NAME = "Ralvanex";

    private RalvanexFileUtils() {
    }

    /**
     * The per-user local application data directory (created if missing): %LOCALAPPDATA%\Ralvanex
     * on Windows, ~/Library/Application Support/Ralvanex on macOS, ~/.ralvanex elsewhere.
     */
    public static File getRalvanexAppDataDirectory() {
        String os = System.getProperty("os.name", "").toLowerCase();
        String home = System.getProperty("user.home");
        File dir;
        if (os.startsWith("windows") && System.getenv("LOCALAPPDATA") != null) {
            dir = new File(System.getenv("LOCALAPPDATA"), DIR_NAME);
        } else if (os.startsWith("mac")) {
            dir = new File(home, "Library/Application Support/" + DIR_NAME);
        } else {
            dir = new File(home, "." + DIR_NAME.toLowerCase());
        }
        return mkdirs(dir);
    }

    /**
     * The user's visible Ralvanex directory, ~/Ralvanex (created if missing).
     */
    public static File getRalvanexUserDirectory() {
        return mkdirs(new File(System.getProperty("user.home"), DIR_NAME));
    }

    /**
     * A subdirectory of {@link #getRalvanexUserDirectory()} (created if missing).
     */
    public static File getRalvanexUserDirectory(String sub) {
        return mkdirs(new File(getRalvanexUserDirectory(), sub));
    }

    /**
     * Creates an empty file with exactly the given name in a new unique temporary directory.
     *
     * @param deleteOnExit whether the file and its directory are deleted when the JVM exits
     */
    public static File createTempFile(String fileName, boolean deleteOnExit) throws IOException {
        File dir = Files.createTempDirectory("ralvanex").toFile();
        File f = new File(dir, fileName);
        if (!f.getCanonicalFile().getParentFile().equals(dir.getCanonicalFile())) {
            throw new IOException("Invalid file name " + fileName);
        }
        if (deleteOnExit) {
            // deleted in reverse order of registration: the file first, then its directory
            dir.deleteOnExit();
            f.deleteOnExit();
        }
        if (!f.createNewFile()) {
            throw new IOException("Could not create " + f);
        }
        return f;
    }

    /**
     * @return the number of files in the list, counting directories' contents recursively
     */
    public static long getTotalFiles(List<File> files) {
        long count = 0;
        for (File f : files) {
            if (f.isDirectory()) {
                count += FileUtils.listFiles(f, null, true).size();
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the total size in bytes of the files, counting directories' contents recursively
     */
    public static long getTotalSize(List<File> files) {
        long size = 0;
        for (File f : files) {
            size += f.isDirectory() ? FileUtils.sizeOfDirectory(f) : f.length();
        }
        return size;
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }
}
