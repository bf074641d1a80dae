/*
 * Collects files through own and deletes them together on destroy; the Set means that owning a
 * file twice keeps one entry.
 */
package ch.beekeeper.sdk.core.utils;

import ch.beekeeper.sdk.core.util.Destroyable;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Deletes the temporary files it owns when destroyed.
 */
public class FileDestroyer implements Destroyable {

    private final Set<File> files = new HashSet<>();

    public File own(File file) {
        files.add(file);
        return file;
    }

    @Override
    public void destroy() {
        for (File file : files) {
            file.delete();
        }
        // Emptied afterwards, so a second destroy does nothing until new files are owned.
        files.clear();
    }
}
