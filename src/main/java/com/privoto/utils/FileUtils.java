/*
 * File helpers for moving media: freeName picks a path that doesn't exist yet, and copy writes one
 * file's bytes to another, so a freeName result is a target that copy cannot truncate.
 */
package com.privoto.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The file itself when nothing is there yet, else the first free "n_" + name beside it
     * (1_, 2_, ...), so a hide, move or copy never writes over another file.
     */
    public static File freeName(File file) {
        File free = file;
        // Example: with photo.jpg and 1_photo.jpg present, n = 1 finds 1_photo.jpg taken and n = 2
        // returns 2_photo.jpg. Each try is built from the original name, so prefixes never stack.
        for (int n = 1; free.exists(); n++) {
            free = new File(file.getParent(), n + "_" + file.getName());
        }
        return free;
    }

    /**
     * Writes the bytes of one file over another in 1024-byte chunks. Both streams are closed, also
     * when a read or write fails; the failure goes to the caller.
     */
    public static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                // Only the len bytes just read are written, so a short last chunk carries no bytes
                // left over from the previous pass.
                out.write(buf, 0, len);
            }
        }
    }
}
