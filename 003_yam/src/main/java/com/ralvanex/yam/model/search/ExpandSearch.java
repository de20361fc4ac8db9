package com.ralvanex.yam.model.search;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whether an expanding full-text search may follow a reference into objects of this type.
 * {@code @ExpandSearch(false)} keeps such a reference's properties out of the search. Subclasses
 * inherit the setting.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExpandSearch {

    boolean value() default true;
}
