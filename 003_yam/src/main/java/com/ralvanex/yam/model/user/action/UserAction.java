/*
 * Embeddable record of who did something and when, stored in the owning entity's table as a
 * USER_ID foreign key and a DATE timestamp and shown as formatted date plus user display value.
 */
package com.ralvanex.yam.model.user.action;

import com.ralvanex.util.date.DateUtil;
import com.ralvanex.util.formatting.Displayable;
import com.ralvanex.yam.model.user.User;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class UserAction implements Serializable, Displayable {

    static final long serialVersionUID = -262329670322010370L;

    /**
     * Stamps the action with the current time, so callers only supply the acting user.
     */
    public UserAction(User user) {
        this.user = user;
        this.date = new Date();
    }

    @Override
    public String getDisplayValue() {
        // A set user is appended after " - ", giving the formatted timestamp followed by " - " and
        // the user's display value; without a user only the timestamp remains.
        String ret = DateUtil.formatDateTime(date);
        if (user != null) {
            ret += " - " + user.getDisplayValue();
        }
        return ret;
    }

    /**
     * Marked non-optional, so the mapping requires a user whenever the owning entity is persisted.
     */
    @JoinColumn(name = "USER_ID")
    @ManyToOne(optional = false)
    private User user;
    @Column(name = "DATE")
    @Temporal(TemporalType.TIMESTAMP)
    @Basic(optional = false)
    private Date date = new Date();

}
