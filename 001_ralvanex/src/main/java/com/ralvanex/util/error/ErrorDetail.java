/*
 * Holds one error report as a serializable bean, with getters and setters generated by Lombok. The
 * nested Builder fills a single instance step by step, and build hands out that same instance. Log
 * events arrive as logback ILoggingEvent objects but are stored as preformatted strings, so the
 * stored events no longer depend on logback. toReportString renders every field except the
 * screenshot bytes as plain text, and toString gives a one-line summary for log and exception
 * messages.
 */
package com.ralvanex.util.error;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;

import com.ralvanex.util.config.AboutConfig;

import java.io.Serializable;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * An error report: application and build, the side (client or server) it comes from, user, OS,
 * recent log events, screenshots (PNG) and the user's description.
 */
@Getter
@Setter
public class ErrorDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by toReportString and Builder.events, so the report header and each event line use
     * the same layout, from the year down to milliseconds.
     */
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * This is set when the object is created. For the Builder, that happens when the Builder is
     * constructed, not when build is called.
     */
    private Date timestamp = new Date();

    /**
     * "Client" or "Server".
     */
    private String side;

    private AboutConfig about;

    private String appUserName;

    private String appUserEmail;

    private String osDetails;

    /**
     * The log events, formatted one per element, oldest first.
     */
    private List<String> logEvents = new ArrayList<>();

    /**
     * PNG images.
     */
    private List<byte[]> screenshots = new ArrayList<>();

    /**
     * What the user says happened.
     */
    private String userDescription;

    /**
     * @return the report as plain text, without the screenshots
     */
    public String toReportString() {
        // A fresh format is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT);
        StringBuilder sb = new StringBuilder();
        // A null side is printed as the text "null".
        sb.append("Error report ").append(df.format(timestamp)).append(" (").append(side).append(")\n");
        // When about is null, the whole application block is skipped, so the report has no
        // Application, Environment or Base URL lines.
        if (about != null) {
            sb.append("Application: ").append(about.getAppName()).append(' ').append(about.getAppVersion())
                    .append(" build ").append(about.getBuildNumber()).append(" (").append(about.getFormattedBuildTimestamp())
                    .append(", ").append(about.getBuildUID()).append(")\n");
            sb.append("Environment: ").append(about.getEnvironment()).append('\n');
            sb.append("Base URL: ").append(about.getBaseUrl()).append('\n');
        }
        // The name is always appended, even when null. The email in angle brackets appears only
        // when set, which happens only through setAppUserEmail, because the Builder has no method
        // for it.
        sb.append("User: ").append(appUserName).append(appUserEmail != null ? " <" + appUserEmail + ">" : "").append('\n');
        if (userDescription != null) {
            sb.append("\nDescription:\n").append(userDescription).append('\n');
        }
        // Text from Builder.osDetails already ends each line with a newline, so none is added
        // here.
        if (osDetails != null) {
            sb.append("\nSystem:\n").append(osDetails);
        }
        // Only the screenshot count is written, since the image bytes cannot go into text;
        // ErrorService puts them into the zip instead.
        sb.append("\nScreenshots: ").append(screenshots.size()).append('\n');
        sb.append("\nLog events:\n");
        for (String event : logEvents) {
            sb.append(event).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "ErrorDetail{" + side + ", " + (about != null ? about.getAppName() : null) + ", user=" + appUserName
                + ", events=" + logEvents.size() + ", screenshots=" + screenshots.size() + "}";
    }

    /**
     * Fluent construction of an ErrorDetail.
     */
    public static class Builder {

        /**
         * Build returns this same object without copying it, so calling the builder after build
         * still changes the returned report.
         */
        private final ErrorDetail detail = new ErrorDetail();

        /**
         * @param side "Client" or "Server"
         */
        public Builder about(AboutConfig about, String side) {
            detail.setAbout(about);
            detail.setSide(side);
            return this;
        }

        public Builder appUserName(String appUserName) {
            detail.setAppUserName(appUserName);
            return this;
        }

        /**
         * Each event becomes "timestamp LEVEL [thread] logger - message", with any stack trace on
         * the following lines. Events are appended after the existing ones in the order given, so
         * the caller's order decides the oldest-first order.
         */
        public Builder events(List<ILoggingEvent> events) {
            SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT);
            for (ILoggingEvent e : events) {
                StringBuilder sb = new StringBuilder();
                sb.append(df.format(new Date(e.getTimeStamp()))).append(' ').append(e.getLevel())
                        .append(" [").append(e.getThreadName()).append("] ").append(e.getLoggerName())
                        .append(" - ").append(e.getFormattedMessage());
                if (e.getThrowableProxy() != null) {
                    sb.append('\n').append(ThrowableProxyUtil.asString(e.getThrowableProxy()));
                }
                detail.getLogEvents().add(sb.toString());
            }
            return this;
        }

        /**
         * Adds the operating system, Java runtime, host and memory details.
         */
        public Builder osDetails() {
            // Memory values use integer division by 1,048,576 and round down. For example,
            // 1,610,612,736 bytes gives 1536 MB.
            Runtime rt = Runtime.getRuntime();
            StringBuilder sb = new StringBuilder();
            sb.append("OS: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
                    .append(" (").append(System.getProperty("os.arch")).append(")\n");
            sb.append("Java: ").append(System.getProperty("java.version")).append(' ').append(System.getProperty("java.vendor")).append('\n');
            sb.append("OS user: ").append(System.getProperty("user.name")).append('\n');
            // If the host name lookup fails, the exception text is recorded instead of thrown, so
            // the report can still be built.
            try {
                sb.append("Host: ").append(InetAddress.getLocalHost().getHostName()).append('\n');
            } catch (Exception e) {
                sb.append("Host: unknown (").append(e).append(")\n");
            }
            sb.append("Processors: ").append(rt.availableProcessors()).append('\n');
            sb.append("Memory: free ").append(rt.freeMemory() / (1024 * 1024)).append(" MB, total ")
                    .append(rt.totalMemory() / (1024 * 1024)).append(" MB, max ").append(rt.maxMemory() / (1024 * 1024)).append(" MB\n");
            detail.setOsDetails(sb.toString());
            return this;
        }

        /**
         * @param png a PNG image, ignored when null
         */
        public Builder screenshot(byte[] png) {
            if (png != null) {
                detail.getScreenshots().add(png);
            }
            return this;
        }

        public ErrorDetail build() {
            return detail;
        }
    }
}
