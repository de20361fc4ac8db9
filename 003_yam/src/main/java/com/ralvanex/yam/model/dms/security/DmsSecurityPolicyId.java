/*
 * Enumerates identifiers for DMS security policies; only FRONT_END is declared.
 */
package com.ralvanex.yam.model.dms.security;

public enum DmsSecurityPolicyId {

    FRONT_END,
    
}
