/*
 * Builds one default Bean Validation Validator when this application-scoped bean is created and
 * exposes it through a producer field, so injection points receive that instance.
 */
package com.ralvanex.yam.tech;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

/**
 * Allows a {@link Validator} to be injected anywhere.
 */
@ApplicationScoped
public class ValidatorProducer {

    private final @Produces
    @ApplicationScoped
    Validator validator;

    {
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        validator = factory.getValidator();
    }
}
