/*
 * Keeps one shared JMS connection, opened through the com.sun.messaging client, and produces
 * sessions from it for injection. Opening the connection is handed to AsynchInit after
 * construction, and createSession calls checkInitialised before it touches the connection. The
 * connection is closed when the bean is destroyed. Connection events and exceptions are only
 * logged, while the factory settings below make the client reconnect and detect dead links on its
 * own.
 */
package com.ralvanex.yam.tech.jms;

import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.yam.tech.AsynchInit;
import com.ralvanex.yam.tech.Initializable;
import com.ralvanex.yam.tech.Yam;
import com.ralvanex.yam.tech.event.JvmStartupEvent;
import com.sun.messaging.ConnectionConfiguration;
import com.sun.messaging.ConnectionFactory;
import com.sun.messaging.jms.Connection;
import com.sun.messaging.jms.notification.Event;
import com.sun.messaging.jms.notification.EventListener;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class JmsSessionFactory implements EventListener, ExceptionListener {

    private static final Logger log = LoggerFactory.getLogger(JmsSessionFactory.class);
    /**
     * Set once by init and shared by every session created; it stays null until init succeeds.
     */
    private Connection connection;

    @Inject
    private JWSUtils jwsUtils;

    @Inject
    private RalvanexUtilConfig config;

    /**
     * Created in postConstruct; it guards init against running twice and createSession against use
     * before the connection exists.
     */
    private AsynchInit init;

    @PostConstruct
    private void postConstruct() {
        // The anonymous Initializable delegates to the outer init, so AsynchInit decides when the
        // connection is opened.
        init = new AsynchInit("JmsSession", new Initializable() {

            @Override
            public void initialize() throws Exception {
                JmsSessionFactory.this.init();
            }
        });
    }

    private void init() throws JMSException {
        Validate.isTrue(!init.isInitialised(), "Already initialised");
        log.debug("Creating JMS Connection");
        long ts = System.currentTimeMillis();
        ConnectionFactory cf = new ConnectionFactory();
        // The broker address joins the application host and the configured port, so host "srv"
        // with port 7676 gives "srv:7676".
        String imqAddressList = jwsUtils.getApplicationHost() + ":" + config.getJmsPort();
        log.debug("imqAddressList {} ", imqAddressList);
        cf.setProperty(ConnectionConfiguration.imqAddressList, imqAddressList);
        cf.setProperty(ConnectionConfiguration.imqReconnectEnabled, "true");
        // Reconnect attempts of -1 mean retry without limit, spaced 3 seconds apart, so the
        // connection outlives broker outages.
        cf.setProperty(ConnectionConfiguration.imqReconnectAttempts, "-1");
        cf.setProperty(ConnectionConfiguration.imqReconnectInterval, "3000"); // Reconnect every 3 seconds
        cf.setProperty(ConnectionConfiguration.imqSocketConnectTimeout, "3000");
        // Pings every 10 seconds. Because abort-on-timeout is on, a ping not acknowledged within
        // 10000 ms drops the connection, which then falls to the reconnect settings above.
        cf.setProperty(ConnectionConfiguration.imqPingInterval, "10");
        cf.setProperty(ConnectionConfiguration.imqAbortOnPingAckTimeout, "true");
        cf.setProperty(ConnectionConfiguration.imqPingAckTimeout, "10000");

        log.debug("Creating JMS connection");
        // The cast to the com.sun.messaging Connection is needed for setEventListener, which plain
        // javax.jms.Connection lacks.
        connection = (Connection) cf.createConnection("guest", "guest");
        log.debug("JMS connection created {}", connection);
        // Both listeners are set before start, so events from the running connection reach this
        // bean.
        connection.setExceptionListener(this);
        connection.setEventListener(this);
        log.debug("Starting JMS connection");
        connection.start();
        ts = System.currentTimeMillis() - ts;
        log.debug("JMS Connection started in {} ms", ts);
    }

    @Yam
    @Produces
    public Session createSession() throws JMSException {
        return createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
        // Checked first because the connection field is null until init has finished.
        init.checkInitialised();
        long ts = System.currentTimeMillis();
        log.debug("connection.createSession({},{})", transacted, acknowledgeMode);
        Session ret = connection.createSession(transacted, acknowledgeMode);
        ts = System.currentTimeMillis() - ts;
        log.debug("connection.createSession({},{}) finished in {}", transacted, acknowledgeMode, ts);
        return ret;
    }

    /**
     * Close failures are logged, not thrown, so bean destruction goes on; a null connection means
     * init never completed.
     */
    @PreDestroy
    private void preDestroy() {
        if (connection != null) {
            try {
                connection.close();
            } catch (Throwable e) {
                log.warn("Could not close JMS connection", e);
            }
        }
    }

    /**
     * Observing JvmStartupEvent makes the container create this application-scoped bean at
     * startup, which runs postConstruct and starts initialization; the body itself only logs.
     */
    private void startup(@Observes JvmStartupEvent event) {
        log.info("public void startup(@Observes JvmStartupEvent event) {");

    }

    @Override
    public void onEvent(Event event) {
        log.info("Got JMS Connection Event {}", event.toString());
    }

    @Override
    public void onException(JMSException exception) {
        log.warn("Got JMS Exception Event", exception);
    }
}
