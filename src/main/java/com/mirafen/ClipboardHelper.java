package com.mirafen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Platform helpers for the PDF output.
 */
public final class ClipboardHelper {
    /**
     * Static helpers only; never instantiated.
     */
    private ClipboardHelper() {
    }

    /**
     * The folders the operating system keeps fonts in, as paths of folders that exist: the
     * Windows fonts folder, the macOS library folders, or the Unix font folders, user folders
     * first. Each folder is followed by its subfolders, since font mappers read one folder at a
     * time and Unix systems keep fonts in subfolders.
     */
    public static List getFontDirectories() {
        ArrayList candidates = new ArrayList();
        String home = System.getProperty("user.home");
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.startsWith("windows")) {
            String windir = System.getenv("WINDIR");
            // When WINDIR is unset, the usual Windows folder is assumed.
            candidates.add((windir != null ? windir : "C:\\Windows") + File.separator + "Fonts");
            String local = System.getenv("LOCALAPPDATA");
            if (local != null) {
                // Fonts installed for one user are kept here, next to the system folder.
                candidates.add(local + "\\Microsoft\\Windows\\Fonts");
            }
        } else if (os.startsWith("mac")) {
            if (home != null) {
                candidates.add(home + "/Library/Fonts");
            }
            candidates.add("/Library/Fonts");
            candidates.add("/System/Library/Fonts");
            candidates.add("/Network/Library/Fonts");
        } else {
            if (home != null) {
                candidates.add(home + "/.local/share/fonts");
                candidates.add(home + "/.fonts");
            }
            candidates.add("/usr/local/share/fonts");
            candidates.add("/usr/share/fonts");
            candidates.add("/usr/X11R6/lib/X11/fonts");
        }
        ArrayList dirs = new ArrayList();
        for (int i = 0; i < candidates.size(); i++) {
            String path = (String) candidates.get(i);
            // addTree drops candidates that are not folders, so folders that do not exist never
            // appear in the result.
            addTree(new File(path), dirs, 0);
        }
        return dirs;
    }

    private static void addTree(File dir, List dirs, int depth) {
        // Depth 0 is the candidate itself; folders more than four levels below it are left out,
        // which also bounds the walk through looping links.
        if (!dir.isDirectory() || depth > 4) {
            return;
        }
        dirs.add(dir.getPath());
        // listFiles gives null when the folder cannot be read; the folder is still listed, without
        // its subfolders.
        File[] children = dir.listFiles();
        if (children != null) {
            // listFiles gives no fixed order, so sorting keeps the result the same from run to
            // run. Plain files are passed on too, and addTree drops them.
            java.util.Arrays.sort(children);
            for (int i = 0; i < children.length; i++) {
                addTree(children[i], dirs, depth + 1);
            }
        }
    }
}
