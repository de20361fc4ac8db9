package com.ralvanex.yam.service.tracking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * To override Tracked when forced at class level or to track online for inherited Tracked
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface NotTracked {
    // When true, the request is not logged but the caller is still marked online.
    // TrackedInterceptor reads this from the method only.
    boolean trackOnline() default false;
}
