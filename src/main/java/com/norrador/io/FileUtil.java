package com.norrador.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File system helpers.
 */
public class FileUtil {

    /**
     * Returns the paths of the files in folder, and in its subfolders when recurse is true,
     * whose names end with suffix, in name order. A folder that cannot be listed gives an empty
     * list.
     */
    public static List<String> findFilesEndsWith(String folder, String suffix, boolean recurse) throws IllegalArgumentException {
        if (folder == null || suffix == null)
            throw new IllegalArgumentException("FileUtil::findFilesEndsWith - null folder or suffix");
        List<String> found = new ArrayList<String>();
        File[] files = new File(folder).listFiles();
        if (files == null)
            return found;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                if (recurse)
                    found.addAll(findFilesEndsWith(f.getPath(), suffix, true));
            }
            else if (f.getName().endsWith(suffix))
                found.add(f.getPath());
        }
        return found;
    }
}
