package com.ralvanex.yam.ui.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvanex.util.application.JWSUtils;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Outside Web Start, with the JNLP API on the class path as in the client's build: the server is
 * the ralvanex.application.url setting and there is no relaunch.
 */
class OutsideWebStartTest {

    @Test
    void outsideWebStartTheServerIsTheSetting() {
        String old = System.getProperty(JWSUtils.APPLICATION_URL_PROPERTY);
        System.setProperty(JWSUtils.APPLICATION_URL_PROPERTY, "http://example.test:8080/yam/");
        try {
            assertFalse(JWSUtils.isRelaunchSupported());
            assertEquals("http://example.test:8080/yam", new JWSUtils().getApplicationURL());
            assertEquals("example.test", new JWSUtils().getApplicationHost());
            assertThrows(IOException.class, () -> JWSUtils.relaunchApplication("yam.jnlp"));
        } finally {
            if (old == null) {
                System.clearProperty(JWSUtils.APPLICATION_URL_PROPERTY);
            } else {
                System.setProperty(JWSUtils.APPLICATION_URL_PROPERTY, old);
            }
        }
    }
}
