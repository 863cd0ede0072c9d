/*
 * Captures a key and two maps so that owner.syncMaps can run later on whichever thread executes
 * this task.
 */
package com.welretor.util.image;

import java.util.Map;

final class MapSyncRunnable implements Runnable {
	private final String key;
	private final Map memoryMap;
	private final Map diskMap;

	private ImageDiskWriter owner;

	MapSyncRunnable(ImageDiskWriter owner, String key,
			Map memoryMap, Map diskMap) {
		this.owner = owner;
		this.key = key;
		this.memoryMap = memoryMap;
		this.diskMap = diskMap;
	}

	@Override
	public final void run() {
		owner.syncMaps(this.key, this.memoryMap,
				this.diskMap);
	}
}
