package io.jmix.webdav.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An office application: the file extensions it opens and the URL prefix of each protocol type,
 * such as WRITABLE {@code ms-word:ofe|u|}.
 */
public class Application {

    protected String name;
    protected List<String> extensions = new ArrayList<>();
    protected Map<ApplicationProtocolType, String> protocols = new HashMap<>();

    /**
     * The application with no prefix: its URLs simply download the file.
     */
    public static Application downloadApplication() {
        Application application = new Application();
        application.setName("download");
        return application;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<String> extensions) {
        this.extensions = extensions;
    }

    public Map<ApplicationProtocolType, String> getProtocols() {
        return protocols;
    }

    public void setProtocols(Map<ApplicationProtocolType, String> protocols) {
        this.protocols = protocols;
    }
}
