/*
 * Converts between Currency objects and their code strings for an EclipseLink direct mapping.
 * Writes store the code. Reads trim the column text and look the currency up. Initialization
 * declares the column as holding strings.
 */
package com.ralvanex.util.jpa.eclipselink.converter;

import java.util.Currency;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.mappings.foundation.AbstractDirectMapping;
import org.eclipse.persistence.sessions.Session;

/**
 * Maps a {@link Currency} to its ISO 4217 code column and back.
 */
public class CurrencyConverter implements Converter {

    private static final long serialVersionUID = 1L;

    @Override
    public Object convertObjectValueToDataValue(Object objectValue, Session session) {
        return objectValue == null ? null : ((Currency) objectValue).getCurrencyCode();
    }

    @Override
    public Object convertDataValueToObjectValue(Object dataValue, Session session) {
        // Null or blank columns read as no currency; an unknown code makes Currency.getInstance
        // throw IllegalArgumentException.
        if (dataValue == null || dataValue.toString().trim().isEmpty()) {
            return null;
        }
        return Currency.getInstance(dataValue.toString().trim());
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public void initialize(DatabaseMapping mapping, Session session) {
        // Only direct-to-field mappings get the String field classification; other mappings are
        // left as they are.
        if (mapping.isDirectToFieldMapping()) {
            ((AbstractDirectMapping) mapping).setFieldClassification(String.class);
        }
    }
}
