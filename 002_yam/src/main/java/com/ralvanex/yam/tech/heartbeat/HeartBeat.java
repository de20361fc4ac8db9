package com.ralvanex.yam.tech.heartbeat;

import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.yam.model.server.SharedConfig;
import com.ralvanex.yam.service.server.SharedConfigService;
import com.ralvanex.yam.tech.ClientConfig;

import java.io.IOException;

import javafx.application.Platform;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jnlp.UnavailableServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Utility class able to trigger CDI events whenever something changes in the server configuration.
 *
 */
@Singleton
public class HeartBeat extends Thread {

    private static final Logger log = LoggerFactory.getLogger(HeartBeat.class);
    private static final String JVM_AUTO_UPDATE_PROPERTY_NAME = "yam.auto.update";

    @Inject
    private Event<ApplicationDeployment> deploymentEvent;

    @Inject
    private Event<ServerStatus> serverStatusEvent;

    @Inject
    private ClientConfig config;

    @Inject
    private SharedConfigService serverConfigService;
    private SharedConfig serverConfig;

    /**
     * This boolean indicated the last know status of the server. It is initialized to false and it is changed the first
     * time a heart beat is successfull.
     */
    private boolean serverUp = false;

    /**
     * Daemon, so the polling loop never keeps the JVM alive. Polling starts only when start() is
     * called.
     */
    public HeartBeat() {
        super.setName("HeartBeat");
        super.setDaemon(true);
    }

    @Override
    public void run() {
        MDC.put("task", "HeartBeat");

        while (!isInterrupted()) {
            try {
                SharedConfig latest = serverConfigService.getSharedConfig();
                // The first successful fetch is the baseline, so only builds seen after it count as deployments.
                if (serverConfig == null) {
                    serverConfig = latest;
                }
                log.trace("heart beat buildUID current = {} latest = {}",
                        serverConfig.getAppConfig().getBuildUID(), latest.getAppConfig().getBuildUID());

                // Builds are compared by timestamp; buildUID is only logged. A missing timestamp
                // throws, and the beat counts as server down.
                if (latest.getAppConfig().getBuildTimestamp().getTime() != serverConfig.getAppConfig().getBuildTimestamp()
                        .getTime()) { // build has changed since the last beat, the app has been redeployed
                    log.debug("buildUID changed previous = {} latest = {}",
                            serverConfig.getAppConfig().getBuildUID(), latest.getAppConfig().getBuildUID());
                    if (isAutoUpdate()) {
                        relaunch();
                    } else {
                        fireEventInFXThread(deploymentEvent, new ApplicationDeployment(latest));
                    }
                }
                // The baseline moves on after a relaunch or event, so one redeployment is reported
                // once.
                serverConfig = latest;

                // Status events fire only on transitions. Since serverUp starts false, a failing
                // first beat fires nothing.
                if (!serverUp) {
                    serverUp = true;
                    fireEventInFXThread(serverStatusEvent, new ServerStatus(serverUp));
                }
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                if (serverUp) {
                    serverUp = false;
                    fireEventInFXThread(serverStatusEvent, new ServerStatus(serverUp));
                }
                log.warn("Server down", t);

            }

            try {
                // Sleeps for the interval of the last good config, in milliseconds. After a
                // failure the previous interval is reused.
                Thread.sleep(serverConfig != null ? serverConfig.getHeartBeatInterval() : 3000);
            } catch (InterruptedException e) {
                // restore the flag so the loop stops
                interrupt();
            } catch (Exception e) {
            }
        }
    }

    /**
     * In order to manipulate JavaFX UI we need to fire the events in the correct thread (the application thread).
     */
    private static <T> void fireEventInFXThread(final Event<T> event, final T object) {
        // Observers run on the FX thread, in the order runLater queued them.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                log.debug("Firing CDI event in FX App thread {} ", event);
                event.fire(object);

            }
        });
    }

    /**
     * returns true if the {@value #JVM_AUTO_UPDATE_PROPERTY_NAME} property has been set
     */
    public static boolean isAutoUpdate() {
        String val = JWSUtils.getSystemProperty(JVM_AUTO_UPDATE_PROPERTY_NAME);
        // Only the presence of the property counts. Its value is passed on to relaunch unchecked.
        return val != null;
    }

    /**
     * relaunches using javaws
     */
    public static void relaunch() {
        log.debug("relaunching");
        if (JWSUtils.isRelaunchSupported()) {
            try {
                log.debug("JWSUtils.relaunchApplication");
                JWSUtils.relaunchApplication(JWSUtils.getSystemProperty(JVM_AUTO_UPDATE_PROPERTY_NAME));
                // JavaFX exits only after the relaunch call returns. If it fails, the application
                // keeps running.
                Platform.exit();
            } catch (UnavailableServiceException | IOException e) {
                log.error("Could not relaunch application using javaws", e);
            }
        } else {
            log.debug("relaunch not supported. is mapacho " + JWSUtils.isMapacho());
        }

    }

    /**
     * False until the first successful beat.
     */
    public boolean isServerUp() {
        return serverUp;
    }
}
