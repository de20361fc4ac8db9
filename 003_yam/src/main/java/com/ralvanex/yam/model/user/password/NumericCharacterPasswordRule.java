/*
 * Rule that passes when the password has at least one digit.
 */
package com.ralvanex.yam.model.user.password;

public class NumericCharacterPasswordRule extends AbstractCharacterTypePasswordRule {

    public NumericCharacterPasswordRule() {
        super("Must contain one numeric character");
    }

    @Override
    public boolean matches(char c) {
        return Character.isDigit(c);
    }

}
