/*
 * Holds fixed informational messages for saved, refreshed and deleted records and for uploads in
 * progress. The private constructor prevents instances.
 */
package com.ralvanex.yam.ui.jfx;

import com.ralvanex.jfx.message.JfxMessage;

public class JfxYamMessages {

    private JfxYamMessages() {
    }
    
    public static final JfxMessage RECORD_SAVED = JfxMessage.info("Record saved");
    public static final JfxMessage RECORD_REVERTED = JfxMessage.info("Record refreshed");
    public static final JfxMessage DOCUMENTS_UPLOADING_WAIT = JfxMessage.info("Documents upload in progress. Please wait...");
    public static final JfxMessage RECORD_DELETED = JfxMessage.info("Record deleted");
}
