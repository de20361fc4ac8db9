package com.ralvanex.yam.ui.loader;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The start-up window shown under Java Web Start: a message and an indeterminate progress bar
 * until the main window is up. A Swing window, since JavaFX is not running yet when it first
 * shows. Calls may come from any thread.
 */
public class YamDownloadServiceListener {

    private static YamDownloadServiceListener instance;

    private JWindow window;

    private JLabel message;

    private YamDownloadServiceListener() {
    }

    public static synchronized YamDownloadServiceListener getInstance() {
        if (instance == null) {
            instance = new YamDownloadServiceListener();
        }
        return instance;
    }

    /**
     * Shows the message in the window, showing the window first if needed.
     */
    public void updateMessage(String text) {
        SwingUtilities.invokeLater(() -> {
            create();
            message.setText(text);
            window.setVisible(true);
        });
    }

    public void show() {
        SwingUtilities.invokeLater(() -> {
            create();
            window.setVisible(true);
        });
    }

    public void hide() {
        SwingUtilities.invokeLater(() -> {
            if (window != null) {
                window.setVisible(false);
            }
        });
    }

    /**
     * Closes the window for good; a later message opens a new one.
     */
    public void dispose() {
        SwingUtilities.invokeLater(() -> {
            if (window != null) {
                window.dispose();
                window = null;
            }
        });
    }

    // on the Swing thread
    private void create() {
        if (window != null) {
            return;
        }
        window = new JWindow();
        message = new JLabel(" ");
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        window.getContentPane().setLayout(new BorderLayout(0, 8));
        window.getRootPane().setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        window.getContentPane().add(message, BorderLayout.CENTER);
        window.getContentPane().add(progress, BorderLayout.SOUTH);
        window.setSize(360, 90);
        window.setLocationRelativeTo(null);
    }
}
