/*
 * Interface for writing a map of entries to a file under a key and for syncing a memory map with a
 * disk map.
 */
package com.welretor.util.image;

import java.io.File;
import java.util.Map;

interface ImageDiskWriter {
	void writeEntries(File file, String key, String fileName, Map entries);

	void syncMaps(String key, Map memoryMap, Map diskMap);
}
