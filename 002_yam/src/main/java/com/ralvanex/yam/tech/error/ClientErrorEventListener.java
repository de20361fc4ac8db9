/*
 * Observes error events and turns their logging events into an error report that is lodged with
 * the error service. Each event is handed to the inner ErrorDialog, which runs on the JavaFX
 * thread. ErrorDialog builds an ErrorDetail from the app config, the current user and OS details.
 * Unless errors are auto-lodged, it captures all monitors and shows the error dialog before
 * lodging. Lodging then runs as a background ApplicationTask. The inner class uses the injected
 * config, service and user context of the enclosing bean.
 */
package com.ralvanex.yam.tech.error;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.util.awt.AWTUtils;
import com.ralvanex.util.error.ErrorDetail;
import com.ralvanex.util.error.ErrorService;
import com.ralvanex.util.logging.logback.ErrorEvent;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.ui.jfx.Main;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.util.List;

import javafx.application.Platform;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for client error events and triggers the display of the error dialog.
 *
 */
@ApplicationScoped
public class ClientErrorEventListener {

    private static final Logger log = LoggerFactory.getLogger(ClientErrorEventListener.class);

    @Inject
    private ClientConfig config;

    @Inject
    private ErrorService errorService;

    @Inject
    private UserContext userCtx;

    /**
     * Returns at once and defers all work to the FX thread, where the dialog and the user context
     * are read.
     */
    public void processEvents(@Observes ErrorEvent errorEvent) {
        Platform.runLater(new ErrorDialog(errorEvent.getLoggingEvents()));
    }

    private class ErrorDialog implements Runnable {

        private List<ILoggingEvent> events;
        /**
         * Set in run and read later by the background task, so the task must be created after it
         * is assigned.
         */
        private ErrorDetail error;

        private ErrorDialog(List<ILoggingEvent> events) {
            this.events = events;
        }

        @Override
        public void run() {
            // An error logged before log on has no user.
            User user = userCtx.getUser();
            error = new ErrorDetail.Builder()
                    .about(config.getAppConfig(), "Client")
                    .appUserName(user != null ? user.getUserName() : null)
                    .events(events)
                    .osDetails()
                    .build();
            // Tries the full address first; if building it throws, the plain email is used
            // instead, so the report still carries a contact.
            if (user != null && user.getEmail() != null) {
                try {
                    error.setAppUserEmail(userCtx.getUser().getFullEmailAddress());
                } catch (Exception e) {
                    error.setAppUserEmail(userCtx.getUser().getEmail());
                }
            }

            // show the error dialog so the user can give a description before error is lodged
            if (!config.isAutoLodgeErrors()) {
                // Screenshots are taken here, before the dialog opens, so the dialog does not
                // cover the captured screens.
                error.getScreenshots().addAll(AWTUtils.snapshotAllMonitors());

                log.debug("Total Screenshots including monitors:" + error.getScreenshots().size());

                Dialogs.showAdvancedErrorDialog(
                        Main.getStage(),
                        "An error report will be sent to support staff to assist with diagnosing the problem.",
                        "An application error has occurred.", "Application Error", error);
            }

            // Lodging happens off the FX thread; in auto-lodge mode no dialog step took
            // screenshots, so the task captures them itself.
            new ApplicationTask<Object>() {
                @Override
                protected Object call() throws Exception {
                    updateTitle("Sending error report");
                    if (config.isAutoLodgeErrors()) {
                        error.getScreenshots().addAll(AWTUtils.snapshotAllMonitors());
                    }
                    errorService.lodge(error);
                    return null;
                }
            }.launch();
        }
    }
}
