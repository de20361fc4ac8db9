package com.ralvanex.yam.model.financial;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Class-level Bean Validation constraint on {@link Money}: the amount may not have more decimals
 * than its currency allows. Checked by {@link MoneyAmountValidator}.
 */
@Documented
@Constraint(validatedBy = MoneyAmountValidator.class)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MoneyAmount {

    String message() default "The amount has too many digits after the decimal place for its currency";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
