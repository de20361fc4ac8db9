/*
 * Creates and opens JmsPull instances that share one injected session and a single topic created
 * once at startup.
 */
package com.ralvanex.yam.tech.pull.jms;

import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.tech.Yam;
import com.ralvanex.yam.tech.pull.ListenerReference;
import com.ralvanex.yam.tech.pull.Pull;
import com.ralvanex.yam.tech.pull.PullFactory;

import java.lang.ref.ReferenceQueue;
import java.util.Arrays;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class JmsPullFactory implements PullFactory {

    private static final Logger log = LoggerFactory.getLogger(JmsPullFactory.class);

    @Inject
    @Yam
    private Session session;

    private Topic topic;

    /**
     * Runs after injection, so the session is available. A failure to create the topic is rethrown
     * unchecked, which fails bean creation.
     */
    @PostConstruct
    public void init() {
        try {
            topic = session.createTopic("yamPushTopic");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> Pull<T> newPull(T listener, ReferenceQueue<ListenerReference> queue, boolean fxThread, Class<T> interfaceType, String... selectors) throws Exception {
        if (log.isDebugEnabled()) log.debug("Creating pull for {} listener={}, methods={}", interfaceType, interfaceType, Arrays.asList(selectors));

        // The pull is obtained from Cdi and not constructed directly. JmsPull.doOpen reads the
        // session, topic and selector that init stores, so init is called before open.
        JmsPull jmsPull = Cdi.get(JmsPull.class);
        jmsPull.init(session, topic, listener, queue, fxThread, interfaceType, selectors);
        jmsPull.open();

        if (log.isDebugEnabled()) log.debug("JmsPull Created for {} listener={}, methods={}", interfaceType, interfaceType, selectors);
        return jmsPull;
    }

}
