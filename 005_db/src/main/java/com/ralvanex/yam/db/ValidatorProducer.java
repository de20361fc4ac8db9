/*
 * Exposes a Bean Validation Validator as a CDI-injectable bean, built from the default
 * ValidatorFactory each time it is produced.
 */
package com.ralvanex.yam.db;

import javax.enterprise.inject.Produces;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

public class ValidatorProducer {

    @Produces
    public Validator getValidator() {
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        return factory.getValidator();
    }
}
