/*
 * Starts a local HTTP server once for the class on a port the system picks and puts its address in
 * the yam.auspost.url system property, then runs locality and postcode lookups and compares the
 * results as "LOCATION POSTCODE STATE" strings. After all tests the property is cleared and the
 * server stopped.
 */
package com.ralvanex.yam.service.location;

import auspost.stub.PostcodeServer;

import com.ralvanex.yam.model.location.Locality;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Postcode and locality lookups against the AusPost stand-in server on a free local port.
 */
class AusPostPostcodeServiceTest {

    private static HttpServer server;

    /**
     * Under JUnit's default lifecycle each test gets a new instance, made after startServer has
     * already set the URL property.
     */
    private final AusPostPostcodeService service = new AusPostPostcodeService("test-key");

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back from the server's
        // address.
        server = PostcodeServer.start(0);
        System.setProperty("yam.auspost.url", "http://localhost:" + server.getAddress().getPort() + PostcodeServer.PATH);
    }

    @AfterAll
    static void stopServer() {
        // Clearing the property keeps later tests in the same JVM from using the address of a
        // stopped server; stop(0) does not wait for open exchanges.
        System.clearProperty("yam.auspost.url");
        server.stop(0);
    }

    @Test
    void lookups() {
        // Post office boxes are left out; the state narrows the search.
        assertEquals(List.of("WATTLE CREEK 2791 NSW", "WATTLE CREEK 3714 VIC", "WATTLE CREEK SOUTH 3714 VIC"),
                names(service.lookupLocality(" wattle creek ", null)));
        // The query matches regardless of case, and "VIC" drops the NSW locality.
        assertEquals(List.of("WATTLE CREEK 3714 VIC", "WATTLE CREEK SOUTH 3714 VIC"), names(service.lookupLocality("Wattle Creek", "VIC")));

        List<Locality> byPostcode = service.lookupPostcode("3556", null);
        assertEquals(List.of("GOLDEN GULLY 3556 VIC", "IRONBARK FLAT 3556 VIC"), names(byPostcode));
        assertEquals("Delivery Area", byPostcode.get(0).getCategory());
        assertEquals("9007", byPostcode.get(0).getId());
        assertEquals("-36.7600", byPostcode.get(0).getLatitude());
        assertEquals("144.2770", byPostcode.get(0).getLongitude());
        // A postcode with no localities gives an empty list, not an error.
        assertEquals(List.of(), service.lookupPostcode("3557", null));

        // A two-letter locality, even padded with spaces, and a postcode containing a letter are
        // refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service.lookupLocality(" ab ", null));
        assertThrows(IllegalArgumentException.class, () -> service.lookupPostcode("20a0", null));
        // A refused key is an error answer, not a list of localities.
        assertThrows(RuntimeException.class, () -> new AusPostPostcodeService(" ").lookupPostcode("3556", null));
    }

    /**
     * Joins location, postcode and state with spaces so whole result lists compare as plain
     * strings.
     */
    private static List<String> names(List<Locality> localities) {
        return localities.stream().map(l -> l.getLocation() + " " + l.getPostcode() + " " + l.getState()).collect(Collectors.toList());
    }
}
