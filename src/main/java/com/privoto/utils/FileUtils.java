package com.privoto.utils;

import java.io.File;

public class FileUtils {

    /**
     * The file itself when nothing is there yet, else the first free "n_" + name beside it
     * (1_, 2_, ...), so a hide, move or copy never writes over another file.
     */
    public static File freeName(File file) {
        File free = file;
        for (int n = 1; free.exists(); n++) {
            free = new File(file.getParent(), n + "_" + file.getName());
        }
        return free;
    }
}
