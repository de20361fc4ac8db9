/*
 * Rejects a Money whose stored amount has more decimal places than its currency's default fraction
 * digits. The violation is reported on the amount property.
 */
package com.ralvanex.yam.model.financial;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * The implementation of the MoneyAmount validator.  This is a class validator
 * because we are checking the value of two attributes.
 */
public class MoneyAmountValidator implements ConstraintValidator<MoneyAmount, Money> {

    private static final String MSG_INVALID_DIGITS = "The currency value can only have a maximum of %d digits after the decimal place";

    @Override
    public void initialize(MoneyAmount constraintAnnotation) {
    }

    @Override
    public boolean isValid(Money value, ConstraintValidatorContext context) {
        
        // This names the boolean results so the returns read as met or not met.
        final boolean CONSTRAINT_IS_MET = true;
        
        // Nulls pass here. Money's own @NotNull constraints report missing amounts and currencies.
        if (value == null || value.getRawAmount() == null || value.getCurrency() == null) {
            return CONSTRAINT_IS_MET;
        }

        // This uses getRawAmount because getAmount rescales to the currency's digits and would
        // always pass. For example, AUD 12.345 has scale 3, which is more than 2, so it fails. JPY
        // 5.0 has scale 1, which is more than 0, so it also fails.
        if (value.getRawAmount().scale() > value.getCurrency().getDefaultFractionDigits()) {
            String message = String.format(MSG_INVALID_DIGITS, value.getCurrency().getDefaultFractionDigits());
            // The default message is replaced by one that states the allowed digit count.
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate(message).addNode("amount").addConstraintViolation();
            return !CONSTRAINT_IS_MET;
        }
        return CONSTRAINT_IS_MET;
    }
}
