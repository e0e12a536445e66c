package io.jmix.webdav.builder;

import io.jmix.webdav.WebdavProperties;
import io.jmix.webdav.dto.Application;
import io.jmix.webdav.dto.ApplicationProtocolType;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.entity.WebdavLink;
import io.jmix.webdav.tools.WebdavTools;

import java.util.Objects;

/**
 * Builds the URL of a document or of one of its versions: the application's prefix for the
 * protocol type, the WebDAV base URL, then the document's path. A version URL carries the version
 * number in its file name ({@code /reports/plan-v3.docx}). Through a link, the path is the link's
 * ({@code /links/<link id>/plan.docx}).
 */
public class WebdavUriBuilder {

    protected WebdavTools webdavTools;
    protected WebdavProperties webdavProperties;
    protected boolean concreteVersion;
    protected Application application;
    protected ApplicationProtocolType applicationProtocolType;
    protected WebdavDocumentVersion version;
    protected WebdavLink link;

    protected WebdavUriBuilder(WebdavTools webdavTools, WebdavProperties webdavProperties, boolean concreteVersion) {
        this.webdavTools = webdavTools;
        this.webdavProperties = webdavProperties;
        this.concreteVersion = concreteVersion;
    }

    /**
     * The document's URL, the same from version to version.
     */
    public static WebdavUriBuilder documentUriBuilder(WebdavTools webdavTools, WebdavProperties webdavProperties) {
        return new WebdavUriBuilder(webdavTools, webdavProperties, false);
    }

    /**
     * The URL of the given version alone.
     */
    public static WebdavUriBuilder versionUriBuilder(WebdavTools webdavTools, WebdavProperties webdavProperties) {
        return new WebdavUriBuilder(webdavTools, webdavProperties, true);
    }

    public WebdavUriBuilder application(Application application) {
        this.application = application;
        return this;
    }

    public WebdavUriBuilder applicationProtocol(ApplicationProtocolType applicationProtocolType) {
        this.applicationProtocolType = applicationProtocolType;
        return this;
    }

    /**
     * The version, loaded with its document.
     */
    public WebdavUriBuilder version(WebdavDocumentVersion version) {
        this.version = version;
        return this;
    }

    public WebdavUriBuilder link(WebdavLink link) {
        this.link = link;
        return this;
    }

    public String build() {
        String path = version.getWebdavDocument().getResourcePath();
        int lastSlash = path.lastIndexOf('/');
        String fileName = path.substring(lastSlash + 1);
        if (concreteVersion) {
            fileName = webdavTools.encodeFileName(fileName, version.getNaturalVersionId());
        }
        // An application that has no prefix for the protocol type, such as the download
        // application, gives a plain URL.
        String prefix = application == null ? null : application.getProtocols().get(applicationProtocolType);
        String folder = link == null ? path.substring(0, lastSlash + 1) : "/links/" + link.getId() + "/";
        return Objects.toString(prefix, "") + webdavProperties.getBaseUrl() + folder + fileName;
    }
}
