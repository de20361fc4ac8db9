/*
 * Annotation, readable at runtime, that gives event types and methods a description. @Inherited
 * lets an unannotated subclass report its superclass's description.
 */
package com.ralvanex.yam.model.dms;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Node event type description annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
@Inherited
public @interface NodeEventType
{
    // Applies when the annotated element leaves the description unset.
    String description() default "Generic Node Event";
}
