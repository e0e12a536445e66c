// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class FileStorageLocator {

    protected List<FileStorage> storages;

    public FileStorageLocator(List<FileStorage> storages) {
        this.storages = storages;
    }

    public FileStorage getDefault() {
        return storages.get(0);
    }

    public FileStorage getByName(String name) {
        return storages.stream()
                .filter(storage -> storage.getStorageName().equals(name))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No file storage named " + name));
    }
}
