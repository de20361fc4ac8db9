/*
 * Receives JMS messages from a topic and passes each one, parsed as an Rpc, to the invocation
 * logic of the Pull base class. init must run first: it hands the listener and options to the base
 * class and builds the message selector. doOpen then creates a consumer with that selector and
 * registers this object as its listener, and doClose closes that consumer.
 */
package com.ralvanex.yam.tech.pull.jms;

import com.ralvanex.util.transport.rpc.Rpc;
import com.ralvanex.yam.tech.pull.Pull;
import com.ralvanex.yam.tech.pushpull.ClassMetadataSelector;

import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Method;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmsPull<T> extends Pull<T> implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger(JmsPull.class);

    private Session session;

    private Topic topic;

    private MessageConsumer consumer;

    private String selector;

    public void init(Session session, Topic topic, @NonNull T listener, ReferenceQueue queue, boolean fxThread, @NonNull Class<T> interfaceType, String... selectors) throws Exception {
        super.init(listener, queue, fxThread, interfaceType, selectors);
        this.session = session;
        this.topic = topic;
        // The base selector comes from the interface type with an empty method array. Each extra
        // selector is then ANDed on in parentheses, so "a" and "b" give base AND (a) AND (b).
        this.selector = ClassMetadataSelector.create(interfaceType, new Method[] {});

        if (selectors.length > 0) {
            for (String string : selectors) {
                selector += " AND (" + string + ")";
            }
        }

        log.debug("selector: {}", selector);

    }

    @Override
    protected void doOpen() throws Exception {
        // Reads the session, topic and selector that init stored, so init must come first.
        consumer = session.createConsumer(topic, selector);
        consumer.setMessageListener(this);
    }

    @Override
    public void onMessage(Message message) {
        // Messages delivered after close are logged and dropped.
        if (isClosed()) {
            log.debug("Got JMS message when pull was closed. ignoring {}", message);
            return;
        }
        log.debug("Got JMS message{}", message);

        try {
            Rpc rpc = Rpc.parse(message);
            super.invoke(rpc);
        } catch (Exception e) {
            log.warn("Exception processing callback message", e);
            // onMessage cannot throw checked exceptions, so a parse or invoke failure is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected synchronized void doClose() throws Exception {
        log.debug("Closing consumer {}", this);
        // consumer is assigned only in doOpen.
        consumer.close();
        log.debug("Consumer closed {} ", this);
    }

}
