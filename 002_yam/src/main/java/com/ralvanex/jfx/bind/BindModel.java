package com.ralvanex.jfx.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the ObjectProperty that holds a form's model. Setting a new model re-binds every
 * {@link Bind} node with the same id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindModel {

    String id() default "";
}
