/*
 * Checks an optional ABN string. Blank passes, then allowed characters and digit count are checked
 * with a specific message, and finally Abn.validate decides.
 */
package com.ralvanex.yam.model.company;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class AbnValueValidator implements ConstraintValidator<AbnValue, String> {

    private static final String MSG_ONLY_NUMBERS_SPACES = "The ABN can only contain numbers and spaces";

    private static final String MSG_11_DIGITS = "The ABN must be 11 digits in length";

    @Override
    public void initialize(AbnValue constraintAnnotation) {
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        //Blank values are considered valid
        if (StringUtils.isBlank(value)) {
            return true;
        }
        String message = validateAllowedCharacters(value);
        if (message == null) {
            // Spaces are ignored when counting, so 12 345 678 901 counts 11 and passes this step;
            // only more than 11 characters is rejected here.
            int length = value.replace(" ", "").length();
            if (length > 11) {
                message = MSG_11_DIGITS;
            }
        }
        // The specific message replaces the annotation's default. A failure from Abn.validate
        // below keeps the default message.
        if (message != null) {
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
            return false;
        }
        if (!Abn.validate(value)) {
            return false;
        }

        return true;
    }

    /**
     * Public so the character check can be used on its own; returns null when the value is blank
     * or holds only digits and spaces.
     */
    public static String validateAllowedCharacters(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        } else if (!StringUtils.containsOnly(value, " 0123456789")) {
            return MSG_ONLY_NUMBERS_SPACES;
        } else {
            return null;
        }
    }

}
