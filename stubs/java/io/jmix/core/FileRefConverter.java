// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

/**
 * Stores a {@link FileRef} in one column as {@code storageName|path|fileName}.
 */
@Converter
public class FileRefConverter implements AttributeConverter<FileRef, String> {

    @Override
    public String convertToDatabaseColumn(FileRef fileRef) {
        return fileRef == null ? null
                : String.join("|", fileRef.getStorageName(), fileRef.getPath(), fileRef.getFileName());
    }

    @Override
    public FileRef convertToEntityAttribute(String column) {
        if (column == null) {
            return null;
        }
        String[] parts = column.split("\\|", 3);
        return new FileRef(parts[0], parts[1], parts[2]);
    }
}
