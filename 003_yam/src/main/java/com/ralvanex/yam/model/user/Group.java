/*
 * Persisted user group identified by a string id; equality and hash use only that id. The
 * description serves as both display value and toString, so both return null until a description
 * is set.
 */
package com.ralvanex.yam.model.user;

import com.ralvanex.util.formatting.Displayable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "USERGROUP")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class Group implements Displayable, Serializable {

    @Id
    @Getter
    @Column(name = "id", updatable = false)
    private String id;

    /**
     * The column is not updatable, so setter changes are not written by an update.
     */
    @Column(name = "description", updatable = false)
    @Getter
    @Setter
    private String description;

    /**
     * Uses the constant's name as the id; for example, a constant ADMIN gives the id "ADMIN".
     */
    public Group(Enum id) {
        this.id = id.name();
    }

    @Override
    public String getDisplayValue() {
        return description;
    }

    @Override
    public String toString() {
        return getDisplayValue();
    }
}
