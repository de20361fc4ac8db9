/*
 * Declares the @AbnValue constraint, usable on fields, methods, parameters and other annotations,
 * and kept at run time for validation.
 */
package com.ralvanex.yam.model.company;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Bean Validation constraint for a String holding an ABN; checked by {@link AbnValueValidator}.
 */
@Documented
@Constraint(validatedBy = AbnValueValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AbnValue {

    // Reported when the check fails, unless a use sets its own message.
    String message() default "The ABN is not valid";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
