package com.ralvanex.util.email;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang3.StringUtils;

/**
 * Parsing of e-mail address lists separated by commas or semicolons.
 */
public final class EmailUtils {

    private EmailUtils() {
    }

    /**
     * @return true if the list holds at least one address and every address is valid
     */
    public static boolean isValidEmailAddresses(String list) {
        try {
            return parse(list).length > 0;
        } catch (AddressException e) {
            return false;
        }
    }

    /**
     * @return the addresses, with personal names where given (e.g. {@code Jo <jo@example.com>});
     * empty for a blank list
     */
    public static String[] parseAddresses(String list) throws AddressException {
        InternetAddress[] addresses = parse(list);
        String[] ret = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            ret[i] = addresses[i].toUnicodeString();
        }
        return ret;
    }

    /**
     * @return the bare addresses without personal names; empty for a blank list
     */
    public static String[] parseAddressesOnly(String list) throws AddressException {
        InternetAddress[] addresses = parse(list);
        String[] ret = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            ret[i] = addresses[i].getAddress();
        }
        return ret;
    }

    private static InternetAddress[] parse(String list) throws AddressException {
        if (StringUtils.isBlank(list)) {
            return new InternetAddress[0];
        }
        InternetAddress[] addresses = InternetAddress.parse(list.replace(';', ','), true);
        for (InternetAddress a : addresses) {
            a.validate();
        }
        return addresses;
    }
}
