package com.ralvanex.yam.service.dms.storage;

/**
 * Beats come every 5 seconds, so a synch missing six beats in a row (30 seconds) counts as dead.
 */
public class SynchConstants {    
    
    /** 
     * Synch beat interval in seconds.
     */ 
    public static final long SYNCH_BEAT_SECS = 5;
    
    /**
     * Threshold in seconds for considering a synch dead.
     */
    public static final int SYNCH_BEAT_THRESHOLD_SECS = 30;
    
    /**
     * Maximum number of concurrent nodes in the process of being synched on a single provider. 
     */
    public static final int MAX_CONCURRENT_NODE_SYNCHS_PER_PROVIDER = 10;
}
