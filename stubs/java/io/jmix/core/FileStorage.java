// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import java.io.InputStream;

public interface FileStorage {

    String getStorageName();

    /**
     * FileStorageException when the file can't be read.
     */
    InputStream openStream(FileRef reference);

    /**
     * Stores the stream's content as a new file with the given name; the stream is closed.
     */
    FileRef saveStream(String fileName, InputStream inputStream);
}
