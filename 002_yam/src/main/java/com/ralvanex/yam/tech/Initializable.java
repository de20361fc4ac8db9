package com.ralvanex.yam.tech;

/**
 * Defines something that can be initialized, use to ensure classes performing
 * an initialization on new threads via {@link AsynchInit} perform their
 * initialization correctly
 */
public interface Initializable {

    void initialize() throws Exception;
}
