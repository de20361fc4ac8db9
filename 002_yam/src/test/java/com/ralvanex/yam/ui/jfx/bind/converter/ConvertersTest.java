/*
 * Calls the client's converter singletons directly, with null as the first argument. It covers ABN
 * text and Abn values, Australian states, ABN entity statuses, the ABN keystroke filter, and phone
 * numbers through the converter factory after YamClient.init.
 */
package com.ralvanex.yam.ui.jfx.bind.converter;

import com.ralvanex.jfx.bind.converter.ConverterFactory;
import com.ralvanex.yam.model.company.Abn;
import com.ralvanex.yam.model.company.AbnSearchResultImpl.EntityStatus;
import com.ralvanex.yam.model.location.AustralianState;
import com.ralvanex.yam.model.phone.PhoneNumber;
import com.ralvanex.yam.ui.jfx.YamClient;
import com.ralvanex.yam.ui.jfx.bind.filter.AbnKeystrokeFilter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The client's converters between model values and the text or choices its fields show.
 */
class ConvertersTest {

    @Test
    void abn() {
        AbnConverter c = AbnConverter.INSTANCE;
        // Surrounding spaces are trimmed on the way in, and the ABN comes back grouped as 2, 3, 3
        // and 3 digits.
        assertEquals("51 824 753 556", c.getAsNodeModelValue(null, c.getAsDomainModelValue(null, " 51824753556 ")));
        // This value differs only in its last digit and comes back without grouping.
        assertEquals("51824753557", c.getAsNodeModelValue(null, new Abn("51824753557")));
        assertNull(c.getAsDomainModelValue(null, null));
        // format regroups digits that are already spaced, while the four-digit input is only
        // trimmed.
        assertEquals("51 824 753 556", c.format("518 247 535 56"));
        assertEquals("1234", c.format(" 1234 "));

        // null means the typed text is allowed; otherwise the message to show is returned.
        assertNull(AbnKeystrokeFilter.INSTANCE.filterKeystrokes("51 824"));
        assertEquals("The ABN can only contain numbers and spaces", AbnKeystrokeFilter.INSTANCE.filterKeystrokes("51a"));
    }

    @Test
    void statesAndStatuses() {
        // For states the domain side is the code text and the node side is the enum; the lowercase
        // code below finds no state and gives null.
        assertEquals("VIC", AustralianStateConverter.INSTANCE.getAsDomainModelValue(null, AustralianState.VIC));
        assertEquals(AustralianState.QLD, AustralianStateConverter.INSTANCE.getAsNodeModelValue(null, "QLD"));
        assertNull(AustralianStateConverter.INSTANCE.getAsNodeModelValue(null, "qld"));

        assertEquals("Cancelled", EntityStatusConverter.INSTANCE.getAsNodeModelValue(null, EntityStatus.Cancelled));
        assertEquals(EntityStatus.Active, EntityStatusConverter.INSTANCE.getAsDomainModelValue(null, "Active"));
        // An unknown status name throws IllegalArgumentException instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> EntityStatusConverter.INSTANCE.getAsDomainModelValue(null, "Deregistered"));
    }

    @Test
    void phoneNumbersByDefault() {
        // After YamClient.init the factory returns the PhoneNumber singleton for the PhoneNumber
        // to String pair.
        YamClient.init();
        PhoneNumberConverter c = (PhoneNumberConverter) ConverterFactory.getConverter(PhoneNumber.class, String.class);
        assertSame(PhoneNumberConverter.INSTANCE, c);
        // A local number is stored in international form and shown back with the area code in
        // brackets, and blank text gives null.
        PhoneNumber number = c.getAsDomainModelValue(null, "08 9123 4567");
        assertEquals("+61891234567", number.getValue());
        assertEquals("(08) 9123 4567", c.getAsNodeModelValue(null, number));
        assertNull(c.getAsDomainModelValue(null, "  "));
    }
}
