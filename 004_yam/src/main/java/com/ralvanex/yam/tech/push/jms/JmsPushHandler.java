/*
 * Acts as the invocation handler behind push proxies, turning each call on a proxied interface
 * into one non-persistent JMS bytes message on the push topic. init must run once, before any
 * call, to fix the target interface and selector. invoke streams the method and its arguments into
 * the message body through RpcStreamer. It tags the message with class, method, selector,
 * serialization and source-instance properties, and addProperty maps the selector values onto
 * string, long or int JMS properties.
 */
package com.ralvanex.yam.tech.push.jms;

import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.jms.RalvanexJmsUtils;
import com.ralvanex.util.transport.rpc.Rpc;
import com.ralvanex.util.transport.rpc.RpcStreamer;
import com.ralvanex.util.web.remoteinfo.RemoteInfo;
import com.ralvanex.yam.tech.Yam;
import com.ralvanex.yam.tech.push.PushHandler;
import com.ralvanex.yam.tech.push.PushSelector;
import com.ralvanex.yam.tech.push.PushSelectorProperty;
import com.ralvanex.yam.tech.push.YamPush;
import com.ralvanex.yam.tech.pushpull.ApplicationInstanceSelector;
import com.ralvanex.yam.tech.pushpull.ClassMetadataSelector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Dependent
public class JmsPushHandler implements InvocationHandler, PushHandler {

    private static final Logger log = LoggerFactory.getLogger(JmsPushHandler.class);

    @Inject
    @Yam
    private ConnectionFactory factory;

    @Inject
    @YamPush
    private Topic destination;

    @Inject
    private RpcStreamer streamer;

    /**
     * The proxied interface; it stays null until init, which refuses a second initialisation.
     */
    private Class clazz;

    private PushSelector selector;

    public void init(Class clazz, PushSelector selector) {
        Validate.isTrue(this.clazz == null, "handler already initialised");
        this.clazz = clazz;
        this.selector = selector;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Every call that reaches the handler is sent, including equals, hashCode and toString
        // invoked on the proxy, because Proxy routes those through invoke as well.
        log.debug("Preparing JMS message for {}.{} selector={}", clazz, method.getName(),
                ClassMetadataSelector.create(clazz, method));

        Rpc rpc = new Rpc(method.getDeclaringClass(), method, args);

        //Now prepare and send message
        try (Connection con = factory.createConnection();
                Session s = con.createSession();) {
            BytesMessage message = s.createBytesMessage();

            // CLASS holds the proxied interface name, whereas the Rpc body records the method's
            // declaring class, which can be a superinterface.
            message.setStringProperty(ClassMetadataSelector.CLASS.name(), clazz.getName());
            message.setStringProperty(ClassMetadataSelector.METHOD.name(), method.toString());

            if (selector != null) {
                for (PushSelectorProperty<?> prop : selector.getProperties()) {
                    addProperty(message, prop.getType(), prop.getPropertyName(), prop.getValue());
                }
                if (selector.isMethodParameters()) {
                    for (int i = 0; i < method.getParameterCount(); i++) {
                        // Parameter names come from reflection and read arg0, arg1 and so on
                        // unless the classes were compiled with parameter names retained.
                        addProperty(message, method.getParameters()[i].getType(), method.getParameters()[i].getName(), args[i]);
                    }
                }
            }

            RemoteInfo rif = null;
            // A failed RemoteInfo lookup is only logged, and the message is then sent without the
            // source instance property.
            try {
                rif = Cdi.get(RemoteInfo.class);
            } catch (Exception infoError) {
                log.warn("No RemoteInfoFilter found in context: ", infoError);
            }

            // These record how the body was compressed and serialised.
            message.setStringProperty("RalvanexCompression", streamer.getCompressionType().name());
            message.setStringProperty("RalvanexSerialization", streamer.getSerializationType().name());

            if (rif != null && rif.getRemoteInstanceUID() != null) {
                message.setStringProperty(ApplicationInstanceSelector.SOURCE_APPLICATION_INSTANCE.name(), rif.getRemoteInstanceUID());
            }

            byte[] data = streamer.stream(rpc);
            log.debug("streamed object: writing {} bytes to message", data.length);
            message.writeBytes(data);

            //Sending JMS message
            log.debug("Sending JMS Message: {} with properties {} to {}", message, RalvanexJmsUtils.propertiesToString(message), destination);

            try (MessageProducer mp = s.createProducer(destination);) {
                // With non-persistent delivery the broker need not keep the message across a
                // restart.
                mp.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
                mp.send(message);
            }
        }
        log.debug("JMS message sent for {}.{}", clazz.getSimpleName(), method.getName());
        // Proxied calls always return null, so a method with a primitive return type would fail
        // with NullPointerException inside the proxy.
        return null;
    }

    private void addProperty(Message message, Class type, String name, Object value) throws JMSException {
        // Only the boxed String, Long and Integer types match; primitives such as int.class and
        // any other type throw UnsupportedOperationException, and a null Long or Integer value
        // fails when it is unboxed.
        if (type.equals(String.class)) {
            message.setStringProperty(name, (String) value);
        } else if (type.equals(Long.class)) {
            message.setLongProperty(name, (Long) value);
        } else if (type.equals(Integer.class)) {
            message.setIntProperty(name, (Integer) value);
        } else {
            throw new UnsupportedOperationException("Type not supported: " + type);
        }
    }

    @Override
    public PushSelector getSelector() {
        return selector;
    }

    @Override
    public void setSelector(PushSelector selector) {
        this.selector = selector;
    }

}
