/*
 * Callback for transfer progress, given the bytes moved so far and the total size.
 */
package com.oblanix.user.network;

public interface ProgressListener {
	void onProgress(long transferredBytes, long totalSize);
}
