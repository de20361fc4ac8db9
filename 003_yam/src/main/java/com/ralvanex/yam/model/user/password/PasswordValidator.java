/*
 * Bean Validation check for the Password constraint, running each of the user's password rules
 * against the candidate from ChangePassword and reporting every failing rule's description on the
 * annotated field.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.util.lang.Nvl;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PasswordValidator implements ConstraintValidator<Password, ChangePassword> {

    /**
     * Set from the annotation in initialize before any isValid call; the violation path uses it.
     */
    String field = "";

    @Override
    public void initialize(Password constraintAnnotation) {
        field = constraintAnnotation.field();
    }

    @Override
    public boolean isValid(ChangePassword value, ConstraintValidatorContext context) {

        // Reset in generate mode skips every rule.
        if (value.isSkipRules()) {
            return true;
        }
        log.debug("Validating password for user: " + value.getUser());
        boolean valid = true;
        // Does not stop at the first failure, so the user sees every rule the password breaks at
        // once.
        for (PasswordRule rule : value.getUser().getPasswordRules()) {
            // The password passes through Nvl.nvl before any rule sees it.
            boolean match = rule.isValid(value.getUser(), Nvl.nvl(value.getPassword()));
            if (!match) {
                log.debug("Rule doesn't match: {} ", rule.getDescription());
                // Removes the constraint's own generic message so only the rule descriptions
                // appear.
                context
                        .disableDefaultConstraintViolation();
                context
                        .buildConstraintViolationWithTemplate(rule.getDescription())
                        .addPropertyNode("#" + field)
                        .addConstraintViolation();

                valid = false;
            }
        }

        return valid;

    }

}
