package com.ralvanex.util.transport.rpc;

import com.ralvanex.util.io.CompressionType;
import com.ralvanex.util.io.RalvanexCompressionUtils;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.jms.BytesMessage;
import javax.jms.Message;

import lombok.Getter;

/**
 * A method call: the interface, the method (name and parameter types) and the arguments.
 */
@Getter
public class Rpc implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Name of the interface that declares the method.
     */
    private final String className;

    private final String methodName;

    private final Class<?>[] parameterTypes;

    /**
     * The arguments, null for a method without parameters.
     */
    private final Object[] args;

    public Rpc(Class<?> declaringClass, Method method, Object[] args) {
        this.className = declaringClass.getName();
        this.methodName = method.getName();
        this.parameterTypes = method.getParameterTypes();
        this.args = args;
    }

    /**
     * Reads the Rpc from the body of a BytesMessage, decoded as its {@code RalvanexSerialization}
     * and {@code RalvanexCompression} properties say.
     */
    public static Rpc parse(Message message) throws Exception {
        if (!(message instanceof BytesMessage)) {
            throw new IllegalArgumentException("Not a BytesMessage: " + message);
        }
        String serialization = message.getStringProperty(RpcStreamer.SERIALIZATION_HEADER);
        if (serialization != null && SerializationType.valueOf(serialization) != SerializationType.JAVA) {
            throw new IllegalArgumentException("Unsupported serialization " + serialization);
        }
        String compression = message.getStringProperty(RalvanexCompressionUtils.HEADER);
        CompressionType ct = compression != null ? CompressionType.valueOf(compression) : CompressionType.NONE;
        BytesMessage bm = (BytesMessage) message;
        byte[] data = new byte[(int) bm.getBodyLength()];
        bm.readBytes(data);
        Object ret = RpcStreamer.read(ct, new ByteArrayInputStream(data), RpcStreamer.RPC_FILTER);
        if (!(ret instanceof Rpc)) {
            throw new IllegalArgumentException("Message does not hold an Rpc but " + ret);
        }
        return (Rpc) ret;
    }

    /**
     * @return the called method, resolved through the thread's context class loader
     */
    public Method getMethod() throws ClassNotFoundException, NoSuchMethodException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Class<?> type = Class.forName(className, false, cl != null ? cl : Rpc.class.getClassLoader());
        return type.getMethod(methodName, parameterTypes);
    }

    /**
     * Calls the method on the target.
     *
     * @return what the method returns
     * @throws Exception what the method throws, or a reflection failure
     */
    public Object invoke(Object target) throws Exception {
        Method method = getMethod();
        if (!method.getDeclaringClass().isInstance(target)) {
            throw new IllegalArgumentException(target + " is no " + className);
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Rpc{").append(className).append('.').append(methodName).append('(');
        for (int i = 0; i < parameterTypes.length; i++) {
            sb.append(i > 0 ? ", " : "").append(parameterTypes[i].getSimpleName());
        }
        return sb.append(") args=").append(Arrays.toString(args)).append('}').toString();
    }
}
