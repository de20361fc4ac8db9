package com.ralvanex.yam.model.company;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * An Australian Business Number: 11 digits whose weighted checksum is divisible by 89.
 */
public class Abn implements Serializable {

    private static final int[] WEIGHTS = {10, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19};

    private static final int MODULUS = 89;

    /**
     * The value as entered, without surrounding whitespace.
     */
    private final String value;

    public Abn(String value) {
        this.value = StringUtils.trim(value);
    }

    /**
     * A valid ABN is grouped 2-3-3-3, for example "51 824 753 556". Any other value is shown as
     * entered.
     */
    public String getDisplayValue() {
        if (!validate(value)) {
            return value;
        }
        String digits = value.replace(" ", "");
        return digits.substring(0, 2) + " " + digits.substring(2, 5) + " " + digits.substring(5, 8) + " " + digits.substring(8);
    }

    /**
     * Spaces are ignored. The rest must be 11 digits; 1 is taken from the first digit, each digit
     * is multiplied by its weight (10, 1, 3, 5, ... 19) and the sum must be divisible by 89.
     * Null gives false.
     */
    public static boolean validate(String value) {
        if (value == null) {
            return false;
        }
        String digits = value.replace(" ", "");
        if (digits.length() != WEIGHTS.length || !StringUtils.containsOnly(digits, "0123456789")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            int digit = digits.charAt(i) - '0';
            if (i == 0) {
                digit -= 1;
            }
            sum += digit * WEIGHTS[i];
        }
        return sum % MODULUS == 0;
    }
}
