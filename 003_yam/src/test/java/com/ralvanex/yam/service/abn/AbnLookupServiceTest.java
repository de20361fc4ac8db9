/*
 * Calls AbnLookupServiceImpl directly, with no setup, and checks what lookups return. A known ABN
 * fills every field of the result, an unknown one gives a result flagged as an exception instead
 * of a thrown error, and name searches keep current businesses, narrowed by the states passed.
 */
package com.ralvanex.yam.service.abn;

import com.ralvanex.yam.model.company.AbnSearchResult;
import com.ralvanex.yam.model.company.AbnSearchResultImpl.EntityStatus;
import com.ralvanex.yam.model.location.AustralianState;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ABN lookups through the service against the ABR stand-in's register.
 */
class AbnLookupServiceTest {

    private final AbnLookupService service = new AbnLookupServiceImpl();

    @Test
    void lookupByAbn() {
        // The ABN is given with spaces; the result holds the eleven digits without them, and the
        // ABR link is built from that form.
        AbnSearchResult r = service.lookup("95 471 173 493", false);
        assertFalse(r.isException());
        assertEquals("95471173493", r.getAbn());
        assertEquals("EXAMPLECORP PTY LTD", r.getOrganisationName());
        assertEquals("Examplecorp Consulting", r.getMainTradingName());
        assertTrue(r.isCurrent());
        assertEquals(EntityStatus.Active, r.getEntityStatus());
        assertEquals("612345678", r.getAsicNumber());
        assertEquals("2000", r.getMainPostcode());
        assertEquals("NSW", r.getMainState());
        assertEquals("http://abr.business.gov.au/SearchByAbn.aspx?abn=95471173493", r.getAbrURL());
    }

    @Test
    void lookupOfAnUnknownAbnReportsTheException() {
        // No exception is thrown; the description names the ABN with its spaces removed.
        AbnSearchResult r = service.lookup("12 345 678 901", false);
        assertTrue(r.isException());
        assertEquals("No records found for ABN 12345678901", r.getExceptionDescription());
    }

    @Test
    void lookupByNameKeepsCurrentBusinessesOfTheGivenStates() {
        // The cancelled EXAMPLECORP SERVICES PTY LTD (VIC) is dropped.
        List<AbnSearchResult> all = service.lookupName("examplecorp");
        assertEquals(1, all.size());
        assertEquals("95471173493", all.get(0).getAbn());
        assertEquals("NSW", all.get(0).getMainState());

        // The lower-case "examplecorp" above still matched; with states given, only businesses in
        // those states are kept, so Citizen is found in SA and not in NSW or VIC.
        assertEquals("JANE MARGARET CITIZEN", service.lookupName("Citizen", AustralianState.SA).get(0).getOrganisationName());
        assertTrue(service.lookupName("Citizen", AustralianState.NSW, AustralianState.VIC).isEmpty());
    }
}
