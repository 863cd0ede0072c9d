/*
 * Captures a file, key, file name and entry map so that owner.writeEntries can run later on
 * whichever thread executes this task, such as a worker from an executor.
 */
package com.welretor.util.image;

import java.io.File;
import java.util.Map;

final class CacheWriteRunnable implements Runnable {
	private final File file;
	private final String key;
	private final String fileName;
	private final Map entries;

	private ImageDiskWriter owner;

	CacheWriteRunnable(ImageDiskWriter owner,
			File file, String key, String fileName, Map entries) {
		this.owner = owner;
		this.file = file;
		this.key = key;
		this.fileName = fileName;
		this.entries = entries;
	}

	@Override
	public final void run() {
		owner.writeEntries(this.file, this.key,
				this.fileName, this.entries);
	}
}
