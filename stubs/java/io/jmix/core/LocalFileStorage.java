// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Keeps files in a local folder ({@code jmix.core.file-storage-dir}), each under a new random
 * name.
 */
@Component
public class LocalFileStorage implements FileStorage {

    protected Path root;

    public LocalFileStorage(@Value("${jmix.core.file-storage-dir:${java.io.tmpdir}/webdav-files}") Path root) {
        this.root = root;
    }

    @Override
    public String getStorageName() {
        return "fs";
    }

    @Override
    public InputStream openStream(FileRef reference) {
        try {
            return Files.newInputStream(root.resolve(reference.getPath()));
        } catch (IOException e) {
            throw new FileStorageException("Can't read " + reference.getPath(), e);
        }
    }

    @Override
    public FileRef saveStream(String fileName, InputStream inputStream) {
        String path = UUID.randomUUID().toString();
        try (inputStream) {
            Files.createDirectories(root);
            Files.copy(inputStream, root.resolve(path));
        } catch (IOException e) {
            throw new FileStorageException("Can't store " + fileName, e);
        }
        return new FileRef(getStorageName(), path, fileName);
    }
}
