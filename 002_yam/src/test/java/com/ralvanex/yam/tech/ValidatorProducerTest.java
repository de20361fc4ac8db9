/*
 * Starts a Weld container that holds only ValidatorProducer and takes the Validator it produces.
 * It then checks that validator against model classes: a fresh User fails on userName alone, a
 * User with a name passes, and a Money of ten million fails on amount.
 */
package com.ralvanex.yam.tech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.yam.model.financial.Money;
import com.ralvanex.yam.model.user.User;

import java.math.BigDecimal;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.Test;

/**
 * The injected Validator checks the model's constraints.
 */
class ValidatorProducerTest {

    @Test
    void injectedValidatorChecksModelConstraints() {
        // Discovery is off, so the Validator can only come from ValidatorProducer. The try block
        // closes the container even when an assertion fails.
        try (WeldContainer weld = new Weld().disableDiscovery().addBeanClasses(ValidatorProducer.class).initialize()) {
            Validator validator = weld.select(Validator.class).get();

            Set<String> invalid = validator.validate(new User()).stream()
                    .map(v -> v.getPropertyPath().toString()).collect(Collectors.toSet());
            assertEquals(Set.of("userName"), invalid);
            User alice = new User();
            alice.setUserName("alice");
            assertTrue(validator.validate(alice).isEmpty());

            // Only the first violation's path is read, so this check holds whatever other
            // violations the set has.
            Set<ConstraintViolation<Money>> tooMuch = validator.validate(new Money(new BigDecimal("10000000")));
            assertEquals("amount", tooMuch.iterator().next().getPropertyPath().toString());
        }
    }
}
