/*
 * Checks Boolean getters marked AssertFieldTrue: initialize keeps the annotation's field name, and
 * isValid reports a false value on the node "#" + field instead of on the getter.
 */
package com.ralvanex.util.validator.constraints;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates {@link AssertFieldTrue}.
 */
public class AssertFieldTrueValidator implements ConstraintValidator<AssertFieldTrue, Boolean> {

    private String field;

    @Override
    public void initialize(AssertFieldTrue constraintAnnotation) {
        field = constraintAnnotation.field();
    }

    @Override
    public boolean isValid(Boolean value, ConstraintValidatorContext context) {
        // Null passes, so only an explicit false fails.
        if (value == null || value) {
            return true;
        }
        // Disabling the default keeps a second violation from also being reported on the getter
        // itself.
        context.disableDefaultConstraintViolation();
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
                .addPropertyNode("#" + field)
                .addConstraintViolation();
        return false;
    }
}
