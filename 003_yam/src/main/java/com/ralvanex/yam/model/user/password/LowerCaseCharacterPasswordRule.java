/*
 * Rule that passes when the password has at least one lower case character.
 */
package com.ralvanex.yam.model.user.password;

public class LowerCaseCharacterPasswordRule extends AbstractCharacterTypePasswordRule {

    public LowerCaseCharacterPasswordRule() {
        super("Must contain one lower case character");
    }

    @Override
    public boolean matches(char c) {
        return Character.isLowerCase(c);
    }

}
