/*
 * Builds interface proxies that ignore every call. newProxy wraps a fresh handler, and invoke
 * answers equals, hashCode and toString itself by identity and interface name, then gives every
 * other method the zero value of its primitive return type, or null.
 */
package com.ralvanex.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * An InvocationHandler whose methods do nothing: they return null, or the default value of a
 * primitive return type.
 */
public class DoNothingInvocationHandler implements InvocationHandler {

    /**
     * @return a proxy of the interface whose methods do nothing
     */
    public static <T> T newProxy(Class<T> iface) {
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, new DoNothingInvocationHandler()));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only the exact Object signatures are caught by their parameter count; an interface
        // method named equals with other parameters falls through to the default value below.
        switch (method.getName()) {
            case "equals":
                if (method.getParameterCount() == 1) {
                    return proxy == args[0];
                }
                break;
            case "hashCode":
                if (method.getParameterCount() == 0) {
                    return System.identityHashCode(proxy);
                }
                break;
            case "toString":
                if (method.getParameterCount() == 0) {
                    // getInterfaces()[0] is the single interface that newProxy passed in.
                    return "DoNothing proxy of " + proxy.getClass().getInterfaces()[0].getName();
                }
                break;
            default:
                break;
        }
        // void and every reference type fall to null; a primitive return type needs a box of
        // exactly that type, since the proxy unboxes it, and null would throw
        // NullPointerException.
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return null;
    }
}
