package com.ralvanex.util.validator.constraints;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates phone numbers with libphonenumber.
 */
public class PhoneNumberValidator implements ConstraintValidator<PhoneNumber, String> {

    /**
     * Region assumed for numbers without a country code.
     */
    public static final String DEFAULT_REGION = "AU";

    /**
     * @return true if the text is a valid phone number; false for null or blank
     */
    public static boolean isValid(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            return false;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(raw, DEFAULT_REGION));
        } catch (NumberParseException e) {
            return false;
        }
    }

    @Override
    public void initialize(PhoneNumber constraintAnnotation) {
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return value == null || value.trim().isEmpty() || isValid(value);
    }
}
