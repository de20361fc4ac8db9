/*
 * Round-trips a PhoneNumber through PhoneNumberConverter in both directions. An entry that parses
 * is stored as its E164 text and read back equal to the original, keeping the text as it was
 * entered. Text that does not parse is stored unchanged, and null maps to null each way.
 */
package com.ralvanex.yam.util.jpa.eclipselink;

import com.ralvanex.yam.model.phone.PhoneNumber;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * PhoneNumber column values: E164 for a number that parses, the text as entered otherwise.
 */
class PhoneNumberConverterTest {

    private final PhoneNumberConverter converter = new PhoneNumberConverter();

    @Test
    void roundTrip() {
        PhoneNumber entered = new PhoneNumber("(08) 9123 4567");
        Object column = converter.convertObjectValueToDataValue(entered, null);
        // For this entry the column holds the country code 61, then the number without its leading
        // 0 and without spaces or brackets.
        assertEquals("+61891234567", column);
        PhoneNumber read = (PhoneNumber) converter.convertDataValueToObjectValue(column, null);
        assertEquals(entered, read);
        // The read value must still show the entered formatting, not the stored E164 form.
        assertEquals("(08) 9123 4567", read.getDisplayValue());

        assertEquals("ask at reception", converter.convertObjectValueToDataValue(new PhoneNumber("ask at reception"), null));
        assertNull(converter.convertObjectValueToDataValue(null, null));
        assertNull(converter.convertDataValueToObjectValue(null, null));
    }
}
