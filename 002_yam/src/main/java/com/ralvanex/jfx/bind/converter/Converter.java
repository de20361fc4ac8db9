package com.ralvanex.jfx.bind.converter;

/**
 * Converts between a model (domain) value of type D and a node value of type N.
 */
public interface Converter<D, N> {

    D getAsDomainModelValue(Object node, N nodeModelValue);

    N getAsNodeModelValue(Object node, D domainModelValue);
}
