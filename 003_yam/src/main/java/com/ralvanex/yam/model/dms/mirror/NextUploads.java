/*
 * Serializable holder for a batch of NextUpload entries and a separate count of pending uploads.
 */
package com.ralvanex.yam.model.dms.mirror;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  Holds a {@link List} of uploads that will be performed next by a {@link Mirror}
 */
public class NextUploads implements Serializable {

    private List<NextUpload> uploads = new ArrayList<>();

    /**
     * Stays null until it is set.
     */
    private Long totalPendingUpload;
    
    public NextUploads() {
    }
    
    /**
     * Replaces the default empty list outright and accepts null.
     */
    public void setUploads(List<NextUpload> uploads) {
        this.uploads = uploads;
    }

    public void setTotalPendingUpload(Long totalPendingUpload) {
        this.totalPendingUpload = totalPendingUpload;
    }

    public List<NextUpload> getUploads() {
        return uploads;
    }

    public Long getTotalPendingUpload() {
        return totalPendingUpload;
    }

    
    @Override
    public String toString() {
        // Prints both values through the getters.
        return "NextUploads(uploads=" + getUploads() + ", totalPendingUpload=" + getTotalPendingUpload() + ")";
    }
    
    
}
