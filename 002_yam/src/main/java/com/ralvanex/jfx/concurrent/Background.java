package com.ralvanex.jfx.concurrent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Qualifier;

/**
 * Qualifies an injected service interface whose calls made on the FX thread run on a worker
 * thread while the UI keeps handling events. BackgroundExtension supplies these beans for every
 * such injection point, wrapping the default bean of the type.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE})
public @interface Background {

    /**
     * An instance of the annotation.
     */
    @SuppressWarnings("all")
    final class Literal extends AnnotationLiteral<Background> implements Background {

        public static final Literal INSTANCE = new Literal();

        private static final long serialVersionUID = 1L;
    }
}
