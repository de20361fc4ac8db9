/*
 * Rule that passes when the password has a character that is neither a digit nor a letter.
 */
package com.ralvanex.yam.model.user.password;

public class SpecialCharacterPasswordRule extends AbstractCharacterTypePasswordRule {

    public SpecialCharacterPasswordRule() {
        super("Must contain one non alphanumeric character (e.g. #,&,!)");
    }

    @Override
    public boolean matches(char c) {
        // Unlike NonAlphabeticCharacterPasswordRule, a digit alone does not satisfy this rule.
        return !Character.isDigit(c) && !Character.isAlphabetic(c);
    }

}
