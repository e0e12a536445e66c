package io.jmix.webdav;

import io.jmix.webdav.dto.Applications;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The add-on's settings, under {@code webdav.}.
 */
@ConfigurationProperties(prefix = "webdav")
public class WebdavProperties {

    /**
     * Where the WebDAV resources are served, such as {@code http://localhost:8080/webdav}.
     */
    protected String baseUrl = "http://localhost:8080/webdav";
    /**
     * The realm of HTTP digest authentication.
     */
    protected String realm = "webdav";
    /**
     * The lease of a lock when none is asked for.
     */
    protected long defaultLockLeaseTimeSeconds = 3600;
    /**
     * The file storage for copies; empty for the default storage.
     */
    protected String fileStorage;
    protected Applications applications = new Applications();

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public long getDefaultLockLeaseTimeSeconds() {
        return defaultLockLeaseTimeSeconds;
    }

    public void setDefaultLockLeaseTimeSeconds(long defaultLockLeaseTimeSeconds) {
        this.defaultLockLeaseTimeSeconds = defaultLockLeaseTimeSeconds;
    }

    public String getFileStorage() {
        return fileStorage;
    }

    public void setFileStorage(String fileStorage) {
        this.fileStorage = fileStorage;
    }

    public Applications getApplications() {
        return applications;
    }

    public void setApplications(Applications applications) {
        this.applications = applications;
    }
}
