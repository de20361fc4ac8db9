/*
 * Validates ChangePassword and ResetPassword objects with the default bean validator and compares
 * the set of violation messages, so each failing rule counts once and order does not matter. Users
 * are anonymous subclasses of User whose full name and email come from the arguments. One test
 * checks every rule alone and several at once; the other covers a repeat that differs, a generated
 * password and switching back to entering one.
 */
package com.ralvanex.yam.model.user.password;

import com.ralvanex.yam.model.user.User;

import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The password rules, applied by bean validation of a {@link ChangePassword}.
 */
class PasswordRulesTest {

    private static Validator validator;

    @BeforeAll
    static void init() {
        validator = Validation.buildDefaultValidatorFactory().getValidator();
    }

    /**
     * Overrides instead of setters give the full name and email straight from the arguments, null
     * included.
     */
    private static User user(String userName, String fullName, String email) {
        User u = new User() {
            @Override
            public String getFullName() {
                return fullName;
            }

            @Override
            public String getEmail() {
                return email;
            }
        };
        u.setUserName(userName);
        return u;
    }

    private static Set<String> violations(ChangePassword cp) {
        return validator.validate(cp).stream().map(ConstraintViolation::getMessage).collect(Collectors.toSet());
    }

    /**
     * Both fields get the same value, so the repeat check adds nothing and only the password rules
     * report.
     */
    private static Set<String> violations(User user, String password) {
        ChangePassword cp = new ChangePassword(user);
        cp.setUserPassword(password);
        cp.setRepeatPassword(password);
        return violations(cp);
    }

    @Test
    void eachFailingRuleIsReported() {
        User u = user("jsmith", "John Smithers", null);
        // "Tr1cky#Pass" has 11 characters, both cases, a digit and '#', and none of the user name
        // or name parts. "Tr1#Pas" fails only on its 7 characters, "My#JSmith1" holds the user
        // name in other case, and "Big#smithers1" holds the surname in lower case.
        assertEquals(Set.of(), violations(u, "Tr1cky#Pass"));
        assertEquals(Set.of("Must be between 8 and 64 characters long"), violations(u, "Tr1#Pas"));
        assertEquals(Set.of("Must contain one upper case character"), violations(u, "tr1cky#pass"));
        assertEquals(Set.of("Must contain one lower case character"), violations(u, "TR1CKY#PASS"));
        assertEquals(Set.of("Must contain a number or special character e.g. # & ! %"), violations(u, "TrickyPass"));
        assertEquals(Set.of("Must not contain your user name"), violations(u, "My#JSmith1"));
        assertEquals(Set.of("Must not contain your name or surname"), violations(u, "Big#smithers1"));
        // "short" breaks three rules at once: 5 characters, no upper case, and no digit or special
        // character; its lower case passes.
        assertEquals(Set.of("Must be between 8 and 64 characters long", "Must contain one upper case character",
                "Must contain a number or special character e.g. # & ! %"), violations(u, "short"));
    }

    @Test
    void repeatMustMatchAndGeneratedPasswordsSkipTheRules() {
        User u = user("jsmith", null, "js@example.com");
        ChangePassword cp = new ChangePassword(u);
        cp.setUserPassword("Tr1cky#Pass");
        cp.setRepeatPassword("Tr1cky#Pas");
        // Only the mismatch is reported, one violation.
        assertEquals(1, validator.validate(cp).size());

        // A user with an email gets a generated password, which bypasses the rules.
        ResetPassword generated = new ResetPassword(u);
        assertTrue(violations(generated).isEmpty());
        // The generated password has 8 characters, the least the length rule allows.
        assertEquals(8, generated.getPassword().length());

        // Entering one instead applies them again.
        generated.setPasswordMode(ResetPassword.PasswordMode.ENTER);
        // "weak" breaks several rules; only the length message is checked.
        generated.setUserPassword("weak");
        generated.setRepeatPassword("weak");
        assertTrue(violations(generated).contains("Must be between 8 and 64 characters long"));
    }
}
