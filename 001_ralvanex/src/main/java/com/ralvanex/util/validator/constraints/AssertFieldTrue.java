package com.ralvanex.util.validator.constraints;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated boolean getter must return true; a violation is reported on the node
 * {@code "#" + field}, naming the field the check belongs to.
 */
@Documented
@Constraint(validatedBy = AssertFieldTrueValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AssertFieldTrue {

    /**
     * The field the violation belongs to.
     */
    String field();

    String message() default "{javax.validation.constraints.AssertTrue.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
