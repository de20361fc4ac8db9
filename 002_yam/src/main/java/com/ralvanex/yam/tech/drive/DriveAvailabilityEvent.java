/*
 * Holds two public, mutable availability flags for the drive and its local fetch; the constructor
 * sets them, and any holder can change them later.
 */
package com.ralvanex.yam.tech.drive;

public class DriveAvailabilityEvent {

    public boolean googleDriveAvailable;
    public boolean googleDriveLocalFetchAvailable;

    public DriveAvailabilityEvent(boolean googleDriveAvailable, boolean googleDriveLocalFetchAvailable) {
        this.googleDriveAvailable = googleDriveAvailable;
        this.googleDriveLocalFetchAvailable = googleDriveLocalFetchAvailable;
    }
}
