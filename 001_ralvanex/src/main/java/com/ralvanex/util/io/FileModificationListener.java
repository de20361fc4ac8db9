package com.ralvanex.util.io;

import java.util.Date;

/**
 * Told by a {@link FileMonitor} when its file's last modified time changes.
 *
 */
public interface FileModificationListener {

    void fileModified(FileMonitor monitor, Date prevLastModified, Date newLastModified);
}
