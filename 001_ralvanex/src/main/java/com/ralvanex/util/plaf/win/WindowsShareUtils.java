package com.ralvanex.util.plaf.win;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shares a local folder on the network: with "net share" on Windows, with Samba's
 * "net usershare" elsewhere.
 *
 */
public final class WindowsShareUtils {

    private static final Logger log = LoggerFactory.getLogger(WindowsShareUtils.class);

    private static final long TIMEOUT_SECONDS = 60;

    private WindowsShareUtils() {
    }

    /**
     * Shares the directory under the given name with full access for everyone, guests included.
     *
     * @param host the address this machine is reached at
     * @return null if a share of that name already exists, true if it was created, false if the
     * user lacks the rights to create it
     * @throws IOException if the share command could not be run or failed for another reason
     */
    public static Boolean createSharedFolder(String host, String shareName, File dir) throws IOException {
        if (shareExists(host, shareName)) {
            return null;
        }
        List<String> command;
        if (SystemUtils.IS_OS_WINDOWS) {
            command = Arrays.asList("net", "share", shareName + "=" + dir.getAbsolutePath(), "/GRANT:Everyone,FULL");
        } else {
            command = Arrays.asList("net", "usershare", "add", shareName, dir.getAbsolutePath(), shareName, "Everyone:F", "guest_ok=y");
        }
        CommandResult result = run(command);
        if (result.exitCode == 0) {
            log.info("Shared {} as {} on {}", dir, shareName, host);
            return true;
        }
        log.warn("{} exited with {}: {}", command, result.exitCode, result.output);
        String output = result.output.toLowerCase();
        // "System error 5" is Windows' access denied
        if (output.contains("system error 5") || output.contains("access is denied") || output.contains("permission denied")) {
            return false;
        }
        throw new IOException("Could not share " + dir + " as " + shareName + ": " + result.output);
    }

    private static boolean shareExists(String host, String shareName) throws IOException {
        if (SystemUtils.IS_OS_WINDOWS) {
            return new File("\\\\" + host + "\\" + shareName).exists();
        }
        CommandResult result = run(Arrays.asList("net", "usershare", "list"));
        for (String line : result.output.split("\\R")) {
            if (line.trim().equalsIgnoreCase(shareName)) {
                return true;
            }
        }
        return false;
    }

    private static CommandResult run(List<String> command) throws IOException {
        log.debug("Running {}", command);
        File outFile = File.createTempFile("share", ".out");
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(outFile).start();
            try {
                if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    p.destroyForcibly();
                    throw new IOException(command + " did not finish within " + TIMEOUT_SECONDS + " s");
                }
            } catch (InterruptedException e) {
                p.destroyForcibly();
                Thread.currentThread().interrupt();
                throw new IOException(command + " interrupted", e);
            }
            String output;
            try (InputStream is = new FileInputStream(outFile)) {
                output = IOUtils.toString(is, Charset.defaultCharset());
            }
            return new CommandResult(p.exitValue(), output);
        } finally {
            outFile.delete();
        }
    }

    private static class CommandResult {

        private final int exitCode;
        private final String output;

        private CommandResult(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }
}
