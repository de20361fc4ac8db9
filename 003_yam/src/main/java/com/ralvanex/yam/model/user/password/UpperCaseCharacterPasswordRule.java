/*
 * Rule that passes when the password has at least one upper case character.
 */
package com.ralvanex.yam.model.user.password;

public class UpperCaseCharacterPasswordRule extends AbstractCharacterTypePasswordRule {

    public UpperCaseCharacterPasswordRule() {
        super("Must contain one upper case character");
    }

    @Override
    public boolean matches(char c) {
        return Character.isUpperCase(c);
    }

}
