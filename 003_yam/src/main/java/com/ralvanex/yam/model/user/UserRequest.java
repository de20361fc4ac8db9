/*
 * Persisted record of one request by a user: who made it, when, from which remote host and
 * address, and which service and method it named.
 */
package com.ralvanex.yam.model.user;

import com.ralvanex.yam.model.Base;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "userrequest")
@Getter
@Setter
@ToString
public class UserRequest extends Base implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull
    @JoinColumn(name = "USER_ID", nullable = false)
    @ManyToOne
    private User user;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "REQUESTDATE", nullable = false)
    @NotNull
    private Date date = new Date();

    /**
     * Host and address are optional; user, date, service and method are required both by bean
     * validation and by not-null columns.
     */
    @Basic(optional = true)
    @Column(name = "REMOTEHOST")
    private String remoteHost;

    @Basic(optional = true)
    @Column(name = "REMOTEADDRESS")
    private String remoteAddress;

    @NotNull
    @Basic(optional = false)
    @Column(name = "SERVICE", nullable = false)
    private String service;

    @NotNull
    @Basic(optional = false)
    @Column(name = "METHOD", nullable = false)
    private String method;
}
