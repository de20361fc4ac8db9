/*
 * Builds a JmsPushHandler on a chain of fake JMS objects (factory, connection, session, producer,
 * bytes message), with an in-memory map for the message properties and a buffer for its body. A
 * call through a JDK proxy of DmsEvents should produce one sent message. The test then reads its
 * properties and decodes its body with Rpc.parse. Replaying the Rpc on a recording fake shows that
 * the method and arguments survive the round trip.
 */
package com.ralvanex.yam.tech.push.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.transport.rpc.Rpc;
import com.ralvanex.util.transport.rpc.RpcStreamer;
import com.ralvanex.yam.service.dms.pushpull.DmsEvents;
import com.ralvanex.yam.tech.push.PushSelector;
import com.ralvanex.yam.test.Fakes;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;

import org.junit.jupiter.api.Test;

/**
 * A call on a push proxy becomes one bytes message whose properties let clients select it
 * (CLASS, METHOD, the selector's PARENT) and decode it, and whose body is the call as an Rpc that
 * a client can replay on its own implementation.
 */
class JmsPushHandlerTest {

    @Test
    void encodesTheCallAsAnRpcMessage() throws Exception {
        Map<String, Object> props = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A one-element array so the lambda can record into a variable that stays effectively
        // final.
        byte[][] readBack = new byte[1][];
        // Properties go into the map and bytes into the buffer; any other call, such as setting a
        // header, returns null.
        BytesMessage message = Fakes.fake(BytesMessage.class, (p, m, a) -> {
            switch (m.getName()) {
                case "setStringProperty":
                    props.put((String) a[0], a[1]);
                    return null;
                case "getStringProperty":
                    return (String) props.get(a[0]);
                case "getObjectProperty":
                    return props.get(a[0]);
                case "getPropertyNames":
                    return Collections.enumeration(props.keySet());
                case "writeBytes":
                    body.write((byte[]) a[0]);
                    return null;
                case "getBodyLength":
                    return (long) body.size();
                // The whole body is copied into the caller's array in one call, and its length is
                // returned, as for a single complete read.
                case "readBytes":
                    readBack[0] = body.toByteArray();
                    System.arraycopy(readBack[0], 0, a[0], 0, readBack[0].length);
                    return readBack[0].length;
                default:
                    return null;
            }
        });
        // Captures the message given to send, so the test can check that one was actually sent.
        BytesMessage[] sent = new BytesMessage[1];
        MessageProducer producer = Fakes.fake(MessageProducer.class, (p, m, a) -> {
            if (m.getName().equals("send")) {
                sent[0] = (BytesMessage) a[0];
            }
            return null;
        });
        Session session = Fakes.fake(Session.class, (p, m, a) -> m.getName().equals("createBytesMessage") ? message
                : m.getName().equals("createProducer") ? producer : null);
        Connection connection = Fakes.fake(Connection.class, (p, m, a) -> m.getName().equals("createSession") ? session : null);
        ConnectionFactory factory = Fakes.fake(ConnectionFactory.class, (p, m, a) -> connection);

        // A streamer with the default configuration; its compression type is what the message
        // header should name.
        RpcStreamer streamer = new RpcStreamer();
        Fakes.set(streamer, "config", new RalvanexUtilConfig());
        JmsPushHandler handler = new JmsPushHandler();
        Fakes.set(handler, "factory", factory);
        Fakes.set(handler, "destination", Fakes.fake(Topic.class, (p, m, a) -> "yamPushTopic"));
        Fakes.set(handler, "streamer", streamer);
        // The selector's PARENT value is expected to appear as a message property that clients can
        // filter on.
        handler.init(DmsEvents.class, new PushSelector().addSelection("PARENT", String.class, "-1/5"));

        // The handler is the proxy's InvocationHandler, so each DmsEvents call on the proxy goes
        // through it.
        DmsEvents push = (DmsEvents) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DmsEvents.class}, handler);
        push.nodesTrashed(Arrays.asList(7L, 8L));

        assertNotNull(sent[0], "no message sent");
        assertEquals(DmsEvents.class.getName(), props.get("CLASS"));
        // The METHOD property holds the full Method.toString, which tells overloads apart.
        assertEquals(DmsEvents.class.getMethod("nodesTrashed", List.class).toString(), props.get("METHOD"));
        assertEquals("-1/5", props.get("PARENT"));
        assertEquals(streamer.getCompressionType().name(), props.get(RpcStreamer.COMPRESSION_HEADER));
        assertEquals("JAVA", props.get(RpcStreamer.SERIALIZATION_HEADER));

        // Decodes the sent message the way a receiving client would.
        Rpc rpc = Rpc.parse(sent[0]);
        List<Object> trashed = new java.util.ArrayList<>();
        // The receiver accepts only nodesTrashed and records the list it is given.
        DmsEvents receiver = Fakes.fake(DmsEvents.class, (p, m, a) -> {
            assertEquals("nodesTrashed", m.getName());
            trashed.addAll((List<?>) a[0]);
            return null;
        });
        rpc.invoke(receiver);
        // The ids arrive unchanged and in order after encoding and decoding.
        assertEquals(Arrays.asList(7L, 8L), trashed);
    }
}
