package com.ralvanex.util.reflect;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.reflect.ConstructorUtils;

/**
 * Reflection helpers.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Creates an instance through the accessible constructor that matches the argument types.
     *
     * @throws InvocationTargetException if the constructor throws
     * @throws ReflectiveOperationException if no matching constructor exists or it can not be
     * called
     */
    public static <T> T invokeConstructor(Class<T> type, Object... args) throws ReflectiveOperationException {
        return ConstructorUtils.invokeConstructor(type, args);
    }
}
