/*
 * Callback for transfer progress: bytes done so far out of contentLength.
 */
package com.oblanix.bbtim.request;

public interface ProgressListener {
    void onProgress(long currentBytes, long contentLength);
}
