/*
 * Logback appender that turns logged optimistic-lock failures into a JavaFX warning dialog for the
 * user. append keeps only ERROR events, then matches searches the raw and formatted message and
 * every throwable in the cause chain, including the text of each stack frame, for the key.
 * Matching events are throttled through lastMessage, and the dialog is posted to the FX
 * application thread with Platform.runLater, because JavaFX dialogs must be shown there.
 */
package com.ralvanex.yam.tech.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.core.AppenderBase;

import com.ralvanex.util.lang.Nvl;

import java.util.Date;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.apache.commons.lang3.time.DateUtils;

public class OptimisticLockExceptionAppender extends AppenderBase<ILoggingEvent> {
    
    private static String KEY = "OptimisticLockException";
    
    /**
     * Time the last dialog was posted. Suppressed events don't update it, so the two-second window
     * counts from the last dialog actually shown.
     */
    private Date lastMessage = null;

    @Override
    protected void append(ILoggingEvent e) {
        if (e.getLevel() != Level.ERROR) {
            return;
        }
        
        if (!matches(e)) {
            return;
        }
        
        if (lastMessage != null) {
            // Example: a dialog shown at 10.0 s and an event at 11.5 s give a cutoff of 9.5 s;
            // 10.0 is after it, so nothing is shown. An event at 12.5 s (cutoff 10.5) shows a new
            // dialog.
            Date twoSecondsAgo = DateUtils.addSeconds(new Date(), -2);
            if (lastMessage.after(twoSecondsAgo)) {
                return;
            }
        }
        lastMessage = new Date();
        
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                Alert a = new Alert(Alert.AlertType.WARNING,
                        "The action could not be completed as the record you are trying to save has been modified since it "
                                + " was loaded. Please refresh the current record and try again.", ButtonType.OK);
                a.setTitle("The current record has been modified");
                a.showAndWait();
            }
        });
    }
    
    private boolean matches(ILoggingEvent e) {
        // getMessage is the raw pattern before argument substitution, so the formatted check also
        // catches the key when it comes in as an argument.
        if (e.getMessage().contains(KEY)) {
            return true;
        }

        if (e.getFormattedMessage().contains(KEY)) {
            return true;
        }

        IThrowableProxy itp = e.getThrowableProxy();
        while (itp != null) {
            if (Nvl.nvl(itp.getMessage()).contains(KEY)) {
                return true;
            }

            for (StackTraceElementProxy ste : itp.getStackTraceElementProxyArray()) {
                if (Nvl.nvl(ste.toString()).contains(KEY)) {
                    return true;
                }
            }

            itp = itp.getCause();
        }

        return false;
    }

}
