/*
 * Appends text to a single log file on external storage. appendLog builds a fixed log directory
 * under the external storage root, creates it when it does not exist, and passes the file path to
 * writeToFile. writeToFile opens that file in append mode, so each call adds to the end of the
 * existing content.
 */
package com.oblanix.user.common;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {
    
    public static void appendLog(String msg, String text) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bbt/Log";
        File file = new File(path);
        // mkdirs also creates any missing parent directories of the log folder.
        if (!file.exists()) file.mkdirs();

        writeToFile(path+"/log.txt", text);

    }
    
    public static void writeToFile(String filepath, String text) {
        FileWriter fileWritter = null;
        try {
            // The true argument opens the file in append mode, so earlier entries are kept.
            fileWritter = new FileWriter(filepath, true);
            fileWritter.write(text);
            fileWritter.close();

        } catch (IOException e) {
            // Write errors are only printed; the caller gets no exception and no status.
            e.printStackTrace();
        } finally {
            // Runs even when the write threw, so a writer that was opened still gets closed.
            if (fileWritter != null) {
                try {
                    fileWritter.close();
                } catch (IOException ignored) {
                }
            }
        }

    }
}
