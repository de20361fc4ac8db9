package com.ralvanex.yam.model.dms.mirror;

/**
 * Designates the mirror's type.
 *
 */
public enum MirrorType {
    /**
     * Mirror is located on the local computer.
     */
    LOCAL,
    
    /**
     * Mirror is accessible at a network location using the smb/cifs protocol.
     */
    SAMBA_SERVER,
    
    /**
     * Mirror is accessible using the sftp protocol.
     */
    SFTP_SERVER;
}
