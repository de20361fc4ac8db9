package com.ralvanex.yam.model.phone;

import com.ralvanex.util.validator.constraints.PhoneNumberValidator;
import com.ralvanex.yam.model.location.Country;
import com.ralvanex.yam.model.search.Searchable;
import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.Iterator;

import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the business logic around manipulating phone numbers in various different formats. This class also holds
 * the <em>raw</em> form of the phone number as entered by the user.
 * 
 * Validity checks are always performed against the raw value rather than the parsed display value.
 *
 */
@EqualsAndHashCode(of = "phoneNumber")
public class PhoneNumber implements Serializable, Searchable {

    /**
     * Any characters in here will be removed from the national value.
     */
    private static final String[] REMOVE_CHAR_SEARCH = {"(", ")", "-", "."};
    private static final String[] REMOVE_CHAR_REPLACE = {"", "", "", ""};
    
    /**
     * Holds the raw form of the PhoneNumber as indicated by the user.
     */
    @com.ralvanex.util.validator.constraints.PhoneNumber
    private String rawPhoneNumber = null;
    /**
     * The internal phone number representation as understood by Google Libphone.
     */
    private Phonenumber.PhoneNumber phoneNumber = null; //The actual phone number object

    public PhoneNumber(String value) {
        this(value, null);
    }

    public PhoneNumber(String value, Country country) {
        //We set up the raw phone number so that we can access it through our convenience method.
        this.rawPhoneNumber = value;

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        //Firstly try parse the number based on the information passed in by the client:
        Iterable<PhoneNumberMatch> numbers = phoneNumberUtil.findNumbers(value, country==null ? null : country.name());
        Iterator<PhoneNumberMatch> iter = numbers.iterator();
        if (iter.hasNext()) {
            PhoneNumberMatch match = iter.next();
            // Only the first match is kept; further numbers in the text are ignored.
            this.phoneNumber = match.number();
        } else { //The first time didn't yield a match, try treating it as a local AU number
            numbers = phoneNumberUtil.findNumbers(value, Country.AU.name());
            iter = numbers.iterator();
            if (iter.hasNext()) {
                PhoneNumberMatch match = iter.next();
                this.phoneNumber = match.number();
            }
        }
    }

    /**
     * Returns the phone number in E164 format. The number will be returned with a + sign. <br>
     * For example: +61812345678
     *
     * @return This phone numbers as String, or null if no number could be parsed
     */
    public String getValue() {
        return this.phoneNumber != null
                ? PhoneNumberUtil.getInstance().format(this.phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                : null;
    }

    /**
     * Returns the phone number in national format without whitespace or separators. <br>
     * For example: 0812345678
     *
     * @return This phone numbers as String, or null if no number could be parsed
     */
    public String getNationalValue() {
        if (this.phoneNumber == null) {
            return null;
        }

        String value = StringUtils.deleteWhitespace(PhoneNumberUtil.getInstance().format(
                this.phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));

        //Remove the separator characters
        value = StringUtils.replaceEach(value, REMOVE_CHAR_SEARCH, REMOVE_CHAR_REPLACE);

        return value;
    }

    /**
     * Returns AU numbers in national format and all other numbers in international format. If no number could be
     * parsed, the raw value is returned.
     *
     * @return This phone numbers as String
     */
    public String getDisplayValue() {
        if (this.phoneNumber == null) {
            return rawPhoneNumber;
        }

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // Compares the region of the parsed number, not the country passed to the constructor.
        if (Country.AU.name().equals(phoneNumberUtil.getRegionCodeForNumber(this.phoneNumber))) {
            return phoneNumberUtil.formatNationalNumberWithCarrierCode(this.phoneNumber, null);
        } else {
            return phoneNumberUtil.format(this.phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }
    }

    @Override
    public String toString() {
        return "Raw value: " + rawPhoneNumber;
    }

    public boolean isValid() {
        // Validates the raw text, so a number can parse and format yet still report false.
        return PhoneNumberValidator.isValid(rawPhoneNumber);
    }

    public static void main(String[] args) {
        String s = new PhoneNumber("041").getDisplayValue();
        System.out.println("s=" + s);
    }
}
