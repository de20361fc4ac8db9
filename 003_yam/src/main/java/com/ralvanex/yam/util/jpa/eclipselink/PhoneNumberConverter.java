package com.ralvanex.yam.util.jpa.eclipselink;

import com.ralvanex.yam.model.phone.PhoneNumber;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * EclipseLink converter between a {@link PhoneNumber} and its text column.
 */
public class PhoneNumberConverter implements Converter {

    /**
     * A number that parses is stored in E164 format, for example "+61812345678"; one that does
     * not is stored as entered. Null stays null.
     */
    @Override
    public Object convertObjectValueToDataValue(Object objectValue, Session session) {
        if (objectValue == null) {
            return null;
        }
        PhoneNumber phoneNumber = (PhoneNumber) objectValue;
        return phoneNumber.getValue() != null ? phoneNumber.getValue() : phoneNumber.getDisplayValue();
    }

    /**
     * Null stays null; any other value is parsed as a phone number.
     */
    @Override
    public Object convertDataValueToObjectValue(Object dataValue, Session session) {
        if (dataValue == null) {
            return null;
        }
        return new PhoneNumber(dataValue.toString());
    }

    /**
     * A PhoneNumber is replaced, never changed in place.
     */
    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public void initialize(DatabaseMapping mapping, Session session) {
    }
}
