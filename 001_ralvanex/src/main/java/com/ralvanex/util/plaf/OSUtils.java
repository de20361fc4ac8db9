package com.ralvanex.util.plaf;

import java.io.File;

/**
 * Operating system helpers.
 */
public final class OSUtils {

    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    private OSUtils() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    private static boolean isMac() {
        return OS.startsWith("mac");
    }

    /**
     * Looks the executable for the running OS up in the PATH directories.
     *
     * @return the executable, null if not found
     */
    public static File findExecutableOnPath(String windowsName, String linuxName, String macName) {
        String name = isWindows() ? windowsName : isMac() ? macName : linuxName;
        String path = System.getenv("PATH");
        if (name == null || path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File f = new File(dir, name);
            if (f.isFile() && f.canExecute()) {
                return f;
            }
        }
        return null;
    }
}
