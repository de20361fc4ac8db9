/*
 * JPA entity, stored in table DMSMIRROR, describing one mirror: the host and OS account it was
 * registered from, its kind, an optional network location with credentials, the revisions queued
 * for upload to it and the documents using it as their working copy mirror. The public constructor
 * fills the host details from a DeviceInfo, and setMirrorType keeps the credentials in line with
 * the kind.
 */
package com.ralvanex.yam.model.dms.mirror;

import com.ralvanex.yam.model.Base;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.user.User;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

@Entity
@Table(name = "DMSMIRROR")
@Getter @Setter
@NoArgsConstructor
public class Mirror extends Base {
    @NotNull
    private String hostName;

    /**
     * Required link to the User who registered the mirror; many mirrors may share one user.
     */
    @NotNull
    @ManyToOne
    private User createdBy;
    
    @NotNull
    @Enumerated (EnumType.STRING)
    private MirrorType type;
    
    /**
     * Flag which indicates if the Mirror is active.
     */
    @NotNull
    private boolean active = true;

    private String macAddress;
    private String ipAddress;
    private String broadcastAddress;
    
    private String osUserName;
    private String osUserHome;
    private String dataDirectory;
    
    private String path;
    private String domain;
    private String userName;
    private String password;

    /**
     * Inverse side of the mirrors association on Revision, so the Revision side owns the link; it
     * is read oldest addedOn first.
     */
    @ManyToMany(mappedBy="mirrors")
    @OrderBy("addedOn ASC")
    private List<Revision> revisionsPendingUpload = new ArrayList<>();
    
    /**
     *  The documents whose working copy mirror is this mirror.
     */
    @OneToMany(mappedBy="workingCopyMirror")
    private List<Document> workingCopies = new ArrayList<>();
    
    public Mirror(@NonNull User user, @NonNull DeviceInfo di, @NonNull MirrorType type) {
        createdBy = user;
        macAddress = di.getMacAddress();
        hostName = di.getHostName();
        osUserHome = di.getOsUserHome();
        osUserName = di.getOsUserName();
        broadcastAddress = di.getBroadcastAddress();
        ipAddress = di.getIpAddress();
        this.type = type;
    }
    
    public void setMirrorType(MirrorType type) {
        this.type = type;
        
        // Only a LOCAL mirror drops userName and password; domain and path are kept, and the other
        // types leave the credentials as they were.
        if (type == MirrorType.LOCAL) {
            userName = password = null;
        }
    }
    
    /**
     * Only hostName and dataDirectory are printed, so the password and the collections stay out of
     * the text.
     */
    @Override
    public String toString() {
        return "Mirror{" + "hostName=" + hostName + ", dataDirectory=" + dataDirectory + '}';
    }
    
}
