/*
 * Rule that passes when the password has any non-letter character.
 */
package com.ralvanex.yam.model.user.password;

public class NonAlphabeticCharacterPasswordRule extends AbstractCharacterTypePasswordRule {

    public NonAlphabeticCharacterPasswordRule() {
        super("Must contain a number or special character e.g. # & ! %");
    }

    @Override
    public boolean matches(char c) {
        // Digits, punctuation and spaces all count here.
        return !Character.isAlphabetic(c);
    }

}
