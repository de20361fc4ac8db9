package com.ralvanex.yam.service.dms.mirror;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.DeviceInfo;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.mirror.MirrorLayout;
import com.ralvanex.yam.model.dms.mirror.MirrorType;
import com.ralvanex.yam.model.dms.mirror.NextUploads;

import java.util.List;

public interface MirrorService {

    /**
     * Get the mirror layout
     */
    MirrorLayout getMirrorLayout(DeviceInfo other, MirrorType mirrorType);

    /**
     * Get the mirrors shared by other device
     * @param other Other device, from which to get the shared mirrors
     * @param linkType Type of the links between the mirrors
     * @return List of mirrors shared by other device for use with this device
     */
    List<Mirror> getSharedMirrors(DeviceInfo other, MirrorType linkType);

    Mirror getLocalMirror(DeviceInfo other, MirrorType mirrorType);

    /**
     * limit caps how many uploads come back, and exclusions lists entries to leave out.
     */
    NextUploads getNextUploads(long mirrorId, int limit, List<String> exclusions);

    List<Document> getWorkingCopies(long mirrorId);

    /**
     * limit caps the number of entries returned.
     */
    List<String> getRecentlyAccessedRevisions(int limit);
    
    /**
     * The returned instance is the saved one, so callers should use it rather than the argument.
     */
    Mirror save(Mirror mirror);

    /**
     * The revision, locked for the rest of the transaction.
     */
    Revision lockRevision(String revisionId);

    /**
     * Upload of a revision's content by a mirror: start, progress (0 to 1), complete with the data,
     * or cancel. Each returns false when the revision refuses the step.
     */
    boolean startUpload(String revisionId);

    boolean progressUpload(String revisionId, float progress);

    boolean completeUpload(String revisionId, byte[] data);

    boolean cancelUpload(String revisionId);
}
