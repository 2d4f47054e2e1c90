package com.eg;

import java.io.File;

/**
 * File work of the install.
 */
public class EgInstallInfo {
    /** Moves from to to, replacing to. */
    public static void fileRename(String from, String to) {
        File target = new File(to);
        target.delete();
        new File(from).renameTo(target);
    }
}
