package com.ralvanex.yam.model.user;

import com.ralvanex.util.formatting.Displayable;
import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.user.password.LowerCaseCharacterPasswordRule;
import com.ralvanex.yam.model.user.password.NoNameSurnamePasswordRule;
import com.ralvanex.yam.model.user.password.NoUserNamePasswordRule;
import com.ralvanex.yam.model.user.password.NonAlphabeticCharacterPasswordRule;
import com.ralvanex.yam.model.user.password.PasswordRule;
import com.ralvanex.yam.model.user.password.UpperCaseCharacterPasswordRule;
import com.ralvanex.yam.model.user.password.UserPasswordLengthRule;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * A login account. Applications subclass it to link a user to a contact (name, email, mobile); a
 * plain user has none of these.
 * <p>
 * The group table joins on the user name, so that the server's JDBC realm reads user, password and
 * groups straight from YAMUSER and YAMUSER_USERGROUP.
 */
@Entity
@Table(name = "YAMUSER")
@Getter
@Setter
public class User extends Base implements Displayable {

    static final long serialVersionUID = 1L;

    @NotNull
    @Column(name = "USERNAME", unique = true, nullable = false)
    private String userName;

    @Column(name = "PASSWORD")
    private String password;

    private String notes;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastRequestDate;

    private boolean active = true;

    private boolean online;

    /**
     * The user must change the password at the next logon.
     */
    private boolean changePassword;

    @ManyToMany
    @JoinTable(name = "YAMUSER_USERGROUP",
            joinColumns = @JoinColumn(name = "USERNAME", referencedColumnName = "USERNAME"),
            inverseJoinColumns = @JoinColumn(name = "GROUPID", referencedColumnName = "id"))
    private Set<Group> groups = new HashSet<>();

    public User() {
    }

    /**
     * The id of the linked contact; a plain user has none.
     */
    public Long getContactId() {
        return null;
    }

    public String getFullName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getMobile() {
        return null;
    }

    /**
     * "Full Name &lt;email&gt;", or the bare email when there is no name; null without an email.
     */
    public String getFullEmailAddress() {
        if (getEmail() == null) {
            return null;
        }
        return getFullName() != null ? getFullName() + " <" + getEmail() + ">" : getEmail();
    }

    @Override
    public String getDisplayValue() {
        return getFullName() != null ? getFullName() : userName;
    }

    /**
     * The rules a new password of this user must pass: 8 to 64 characters, lower and upper case, a
     * number or special character, and neither the user name nor a part of the name.
     */
    public List<PasswordRule> getPasswordRules() {
        return Arrays.asList(
                new UserPasswordLengthRule(8, 64),
                new LowerCaseCharacterPasswordRule(),
                new UpperCaseCharacterPasswordRule(),
                new NonAlphabeticCharacterPasswordRule(),
                new NoUserNamePasswordRule(),
                new NoNameSurnamePasswordRule());
    }

    @Override
    public String toString() {
        return "User " + userName;
    }
}
