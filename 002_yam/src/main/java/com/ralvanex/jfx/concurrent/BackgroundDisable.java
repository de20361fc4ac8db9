package com.ralvanex.jfx.concurrent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a controller's node that should be disabled while a {@link Background} call of that
 * controller runs. It is a marker only: nothing reads it yet.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BackgroundDisable {
}
