/*
 * Checks a class-level FieldMatch: initialize keeps the two property names, and isValid reads both
 * through PropertyUtils, compares them with Objects.equals and, on a mismatch, reports the
 * violation on the node "#" + second.
 */
package com.ralvanex.util.validator.constraints;

import java.util.Objects;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.ValidationException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Validates {@link FieldMatch} by reading both properties.
 */
public class FieldMatchValidator implements ConstraintValidator<FieldMatch, Object> {

    private String first;
    private String second;

    @Override
    public void initialize(FieldMatch constraintAnnotation) {
        first = constraintAnnotation.first();
        second = constraintAnnotation.second();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value == null) {
            return true;
        }
        Object a;
        Object b;
        try {
            a = PropertyUtils.getProperty(value, first);
            b = PropertyUtils.getProperty(value, second);
        } catch (Exception e) {
            // Any read failure, such as a property name the bean lacks, becomes a
            // ValidationException instead of a false result.
            throw new ValidationException("Cannot read " + first + " or " + second + " of " + value.getClass(), e);
        }
        // Two null values count as equal and pass, while "abc" against null fails.
        if (Objects.equals(a, b)) {
            return true;
        }
        // Disabling the default keeps the violation off the bean itself, so it appears only on the
        // second property.
        context.disableDefaultConstraintViolation();
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
                .addPropertyNode("#" + second)
                .addConstraintViolation();
        return false;
    }
}
