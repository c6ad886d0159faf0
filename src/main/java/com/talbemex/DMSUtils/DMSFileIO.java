/*
 * Static helpers for the history folder on external storage: its path, listing its files, deleting
 * a file, creating folders and picking a file name that does not yet exist there.
 */
package com.talbemex.DMSUtils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Files of the reader's history, kept under external storage.
 */
public class DMSFileIO {

    public static String GetHistorySubfolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DMS/History";
    }

    public static List<File> GetFiles(String folder) {
        File[] files = new File(folder).listFiles();
        // listFiles gives null when the folder is missing or unreadable, so callers then get an
        // empty list and can iterate without a null check.
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public static boolean Delete(String folder, String fileName) {
        return new File(folder, fileName).delete();
    }

    public static boolean CreateSubfolder(String folder) {
        File dir = new File(folder);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** prefix_yyyyMMdd_HHmmss_SSS_n.extension, n counting up until the name is free. */
    public static String ComputeUniqueFilename(String prefix, String extension) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        String name;
        int n = 0;
        // Uniqueness is checked against the history subfolder only. If name_..._0.extension
        // already exists there, _1 is tried next, and so on.
        do {
            name = prefix + "_" + stamp + "_" + n++ + "." + extension;
        } while (new File(GetHistorySubfolder(), name).exists());
        return name;
    }
}
