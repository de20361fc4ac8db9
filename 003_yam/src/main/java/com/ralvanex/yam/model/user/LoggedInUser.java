/*
 * Injection qualifier usable on methods, parameters and fields to select a specific binding;
 * runtime retention lets the container read it.
 */
package com.ralvanex.yam.model.user;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LoggedInUser {

}
