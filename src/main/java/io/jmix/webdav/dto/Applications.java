package io.jmix.webdav.dto;

import java.util.ArrayList;

import org.springframework.lang.Nullable;

/**
 * The configured office applications.
 */
public class Applications extends ArrayList<Application> {

    /**
     * The first application that lists the extension, in any letter case; null when none does.
     */
    @Nullable
    public Application getApplicationByExtension(String extension) {
        return stream()
                .filter(application -> application.getExtensions().stream().anyMatch(extension::equalsIgnoreCase))
                .findFirst()
                .orElse(null);
    }
}
