/*
 * Standalone check that connects to a message broker, subscribes to a fixed push topic and prints
 * every message with the current time. main creates one listener and calls init, which builds the
 * connection, session, topic and consumer in that order.
 */
package com.ralvanex.yam.ui.jfx.dms;

import com.sun.messaging.ConnectionFactory;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;

public class JMSListener {

    private Connection connection;
    private Session session;
    private Topic topic;

    public void init(String topicName) throws Exception {

        long start = System.currentTimeMillis();
        ConnectionFactory cf = new ConnectionFactory();

        // The broker address is fixed here; reconnect is enabled so the client library retries
        // after a dropped connection.
        cf.setProperty("imqAddressList", "localhost:7676");

        cf.setProperty("imqReconnectEnabled", "true");

        connection = cf.createConnection("guest", "guest");

        // Connection failures are only printed; nothing is closed or retried here.
        connection.setExceptionListener(new ExceptionListener() {
            @Override
            public void onException(JMSException exception) {
                System.out.println("exception: " + exception);
            }
        });
        
        
        session = connection.createSession();
        topic = session.createTopic("yamPushTopic");

        // Delivery starts once start is called. The consumer created afterwards receives messages
        // asynchronously through its listener on the client's threads.
        connection.start();

        MessageConsumer messageConsumer = session.createConsumer(topic);

        messageConsumer.setMessageListener(new MessageListener() {
            @Override
            public void onMessage(Message message) {
                try {
                   
                    System.out.println("Got message " + message + " \n" + System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void main(String[] args) throws Exception {
        JMSListener l = new JMSListener();

        l.init("yamPushTopic");
    }

}
