package com.ralvanex.util.progress;

/**
 * Receives the progress of a long running operation.
 */
public interface ProgressListener {

    /**
     * @param progress the completed fraction between 0 and 1, or a negative value when the
     * progress is unknown (indeterminate)
     */
    void progress(double progress);
}
