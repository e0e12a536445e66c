// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

/**
 * A stored file: the storage that holds it, its path there and its file name.
 */
public class FileRef {

    protected String storageName;
    protected String path;
    protected String fileName;

    public FileRef(String storageName, String path, String fileName) {
        this.storageName = storageName;
        this.path = path;
        this.fileName = fileName;
    }

    public String getStorageName() {
        return storageName;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }
}
