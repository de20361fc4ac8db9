/*
 * Shows a Swing window holding the logback configuration text and, on Apply, resets the logger
 * context and configures it from the edited text. showEditor reads the text, from the last applied
 * edit or else the file the context was configured from, and hands it to openEditor on the event
 * thread. reload applies an edit and keeps it in a static field, so the next editor opens on it.
 * If configuring throws or leaves error statuses, restore puts back the previous edit or the
 * original file.
 */
package com.ralvanex.util.logging.logback;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.joran.util.ConfigurationWatchListUtil;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets the user edit the running logback configuration and applies the edit at once.
 *
 */
public final class LogbackReloader {

    private static final Logger log = LoggerFactory.getLogger(LogbackReloader.class);

    /**
     * The configuration last applied through the editor; null while the one loaded at start-up is
     * in force.
     */
    private static volatile String appliedConfiguration;

    private LogbackReloader() {
    }

    /**
     * Opens a window holding the logback configuration in force. Its Apply button resets logback
     * and configures it from the edited text; nothing is written back to the configuration file.
     *
     * @throws IOException if the configuration in force cannot be read
     * @throws HeadlessException if there is no display
     * @throws ClassCastException if slf4j is not bound to logback
     */
    public static void showEditor() throws IOException {
        // Checked up front so the failure reaches the caller rather than the event thread.
        if (GraphicsEnvironment.isHeadless()) {
            throw new HeadlessException();
        }
        LoggerContext ctx = (LoggerContext) LoggerFactory.getILoggerFactory();
        String configuration = appliedConfiguration;
        if (configuration == null) {
            // The main watch URL names the file the context was configured from; it is read only
            // while no edit has been applied.
            URL url = ConfigurationWatchListUtil.getMainWatchURL(ctx);
            if (url == null) {
                throw new IOException("logback was not configured from a file");
            }
            configuration = IOUtils.toString(url, StandardCharsets.UTF_8);
        }
        String text = configuration;
        // Swing components are built on the event dispatch thread, so the window opens later and
        // this method returns at once.
        SwingUtilities.invokeLater(() -> openEditor(ctx, text));
    }

    private static void openEditor(LoggerContext ctx, String configuration) {
        JFrame frame = new JFrame("Logging configuration");
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JTextArea textArea = new JTextArea(configuration, 40, 120);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        textArea.setCaretPosition(0);

        JButton apply = new JButton("Apply");
        // Apply runs on the event thread, so the window blocks until the reset and reconfiguration
        // finish. A failure shows the message and leaves the window open for another try.
        apply.addActionListener(e -> {
            try {
                reload(ctx, textArea.getText());
                JOptionPane.showMessageDialog(frame, "Logging configuration applied.", "Logging configuration", JOptionPane.INFORMATION_MESSAGE);
            } catch (JoranException ex) {
                JOptionPane.showMessageDialog(frame, "The configuration could not be applied:\n" + ex.getMessage(), "Logging configuration", JOptionPane.ERROR_MESSAGE);
            }
        });
        JButton close = new JButton("Close");
        close.addActionListener(e -> frame.dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(apply);
        buttons.add(close);

        frame.getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private static void reload(LoggerContext ctx, String configuration) throws JoranException {
        String previous = appliedConfiguration;
        // Taken before the reset so the fallback is fixed before anything changes; when an edit
        // was applied earlier, its text is the fallback instead.
        URL previousUrl = previous == null ? ConfigurationWatchListUtil.getMainWatchURL(ctx) : null;
        // Statuses older than this moment are ignored below, so errors from earlier configurations
        // don't fail this apply.
        long threshold = System.currentTimeMillis();
        ctx.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(ctx);
        try {
            configurator.doConfigure(new ByteArrayInputStream(configuration.getBytes(StandardCharsets.UTF_8)));
            // Joran can record errors as statuses without throwing, so this check keeps a bad
            // element from passing as applied.
            if (new StatusUtil(ctx).getHighestLevel(threshold) >= Status.ERROR) {
                throw new JoranException("the configuration has errors; see the logback status messages");
            }
        } catch (JoranException ex) {
            restore(ctx, previous, previousUrl);
            throw ex;
        }
        // Saved only after success, so a failed edit never becomes the fallback or the next
        // editor's text.
        appliedConfiguration = configuration;
        log.info("logback reconfigured from the editor");
    }

    private static void restore(LoggerContext ctx, String previous, URL previousUrl) {
        ctx.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(ctx);
        try {
            // With neither an earlier edit nor a file URL known, the context stays reset with no
            // configuration.
            if (previous != null) {
                configurator.doConfigure(new ByteArrayInputStream(previous.getBytes(StandardCharsets.UTF_8)));
            } else if (previousUrl != null) {
                configurator.doConfigure(previousUrl);
            }
        } catch (JoranException ex) {
            // the earlier configuration was in force before, so it is expected to apply again
        }
    }
}
