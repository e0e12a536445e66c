package io.jmix.webdav.service.impl;

import io.jmix.core.DataManager;
import io.jmix.core.LoadContext;
import io.jmix.core.Metadata;
import io.jmix.webdav.WebdavProperties;
import io.jmix.webdav.builder.WebdavUriBuilder;
import io.jmix.webdav.dto.ApplicationProtocolType;
import io.jmix.webdav.dto.WebdavLinkContext;
import io.jmix.webdav.dto.WebdavUrl;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.entity.WebdavLink;
import io.jmix.webdav.service.WebdavDocumentsManagementService;
import io.jmix.webdav.service.WebdavRawLinksManagementService;
import io.jmix.webdav.service.WebdavUrlManagementService;
import io.jmix.webdav.tools.WebdavPreconditions;
import io.jmix.webdav.tools.WebdavSecurityTools;
import io.jmix.webdav.tools.WebdavTools;

import java.util.UUID;

import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Represents the default implementation of {@link WebdavRawLinksManagementService}. A link points
 * at a document or at one version; document links are writable or read-only, version links are
 * read-only. A link with a context is the one link of its document or version in that context.
 */
@Component("webdav_WebdavRawLinksManagementService")
public class WebdavRawLinksManagementServiceImpl implements WebdavRawLinksManagementService {

    protected DataManager dataManager;
    protected Metadata metadata;
    protected WebdavProperties webdavProperties;
    protected WebdavTools webdavTools;
    protected WebdavPreconditions preconditions;
    protected WebdavSecurityTools securityTools;
    protected WebdavDocumentsManagementService documentsManagementService;
    protected WebdavUrlManagementService urlManagementService;

    public WebdavRawLinksManagementServiceImpl(DataManager dataManager,
                                               Metadata metadata,
                                               WebdavProperties webdavProperties,
                                               WebdavTools webdavTools,
                                               WebdavPreconditions preconditions,
                                               WebdavSecurityTools securityTools,
                                               WebdavDocumentsManagementService documentsManagementService,
                                               WebdavUrlManagementService urlManagementService) {
        this.dataManager = dataManager;
        this.metadata = metadata;
        this.webdavProperties = webdavProperties;
        this.webdavTools = webdavTools;
        this.preconditions = preconditions;
        this.securityTools = securityTools;
        this.documentsManagementService = documentsManagementService;
        this.urlManagementService = urlManagementService;
    }

    @Override
    public WebdavLink createDocumentLink(UUID documentId) {
        return createLink(documentId, null, false, null);
    }

    @Override
    public WebdavLink createDocumentLink(WebdavDocument document) {
        return createDocumentLink(document.getId());
    }

    @Override
    public WebdavLink createReadOnlyDocumentLink(UUID documentId) {
        return createLink(documentId, null, true, null);
    }

    @Override
    public WebdavLink createReadOnlyDocumentLink(WebdavDocument document) {
        return createReadOnlyDocumentLink(document.getId());
    }

    @Override
    public WebdavLink createDocumentLink(UUID documentId, WebdavLinkContext linkContext) {
        return createLink(documentId, null, false, linkContext);
    }

    @Override
    public WebdavLink createDocumentLink(WebdavDocument document, WebdavLinkContext linkContext) {
        return createDocumentLink(document.getId(), linkContext);
    }

    @Override
    public WebdavLink createDocumentVersionLink(UUID versionId) {
        return createLink(null, versionId, true, null);
    }

    @Override
    public WebdavLink createDocumentVersionLink(WebdavDocumentVersion version) {
        return createDocumentVersionLink(version.getId());
    }

    @Override
    public WebdavLink createDocumentVersionLink(UUID versionId, WebdavLinkContext linkContext) {
        return createLink(null, versionId, true, linkContext);
    }

    @Override
    public WebdavLink createDocumentVersionLink(WebdavDocumentVersion version, WebdavLinkContext linkContext) {
        return createDocumentVersionLink(version.getId(), linkContext);
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentLinkByDocumentId(UUID documentId) {
        return retrieveLink(documentId, null, false, null);
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentLinkByDocument(WebdavDocument document) {
        return retrieveDocumentLinkByDocumentId(document.getId());
    }

    @Nullable
    @Override
    public WebdavLink retrieveReadOnlyDocumentLinkByDocumentId(UUID documentId) {
        return retrieveLink(documentId, null, true, null);
    }

    @Nullable
    @Override
    public WebdavLink retrieveReadOnlyDocumentLinkByDocument(WebdavDocument document) {
        return retrieveReadOnlyDocumentLinkByDocumentId(document.getId());
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentLinkByDocumentIdAndContext(UUID documentId, WebdavLinkContext linkContext) {
        return retrieveLink(documentId, null, false, linkContext);
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentLinkByDocumentAndContext(WebdavDocument document, WebdavLinkContext linkContext) {
        return retrieveDocumentLinkByDocumentIdAndContext(document.getId(), linkContext);
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentVersionLinkByVersionId(UUID versionId) {
        return retrieveLink(null, versionId, true, null);
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentVersionLinkByVersion(WebdavDocumentVersion version) {
        return retrieveDocumentVersionLinkByVersionId(version.getId());
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentVersionLinkByVersionIdAndContext(UUID versionId, WebdavLinkContext linkContext) {
        return retrieveLink(null, versionId, true, linkContext);
    }

    @Nullable
    @Override
    public WebdavLink retrieveDocumentVersionLinkByVersionAndContext(WebdavDocumentVersion version, WebdavLinkContext linkContext) {
        return retrieveDocumentVersionLinkByVersionIdAndContext(version.getId(), linkContext);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByDocumentId(UUID documentId) {
        return retrieveLinkUrl(retrieveDocumentLinkByDocumentId(documentId));
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByDocument(WebdavDocument document) {
        return retrieveDocumentUrlByDocumentId(document.getId());
    }

    @Nullable
    @Override
    public WebdavUrl retrieveReadOnlyDocumentUrlByDocumentId(UUID documentId) {
        return retrieveLinkUrl(retrieveReadOnlyDocumentLinkByDocumentId(documentId));
    }

    @Nullable
    @Override
    public WebdavUrl retrieveReadOnlyDocumentUrlByDocument(WebdavDocument document) {
        return retrieveReadOnlyDocumentUrlByDocumentId(document.getId());
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByDocumentIdAndContext(UUID documentId, WebdavLinkContext linkContext) {
        return retrieveLinkUrl(retrieveDocumentLinkByDocumentIdAndContext(documentId, linkContext));
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentUrlByDocumentAndContext(WebdavDocument document, WebdavLinkContext linkContext) {
        return retrieveDocumentUrlByDocumentIdAndContext(document.getId(), linkContext);
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentVersionUrlByVersionId(UUID versionId) {
        return retrieveLinkUrl(retrieveDocumentVersionLinkByVersionId(versionId));
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentVersionUrlByVersion(WebdavDocumentVersion version) {
        return retrieveDocumentVersionUrlByVersionId(version.getId());
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentVersionUrlByVersionIdAndContext(UUID versionId, WebdavLinkContext linkContext) {
        return retrieveLinkUrl(retrieveDocumentVersionLinkByVersionIdAndContext(versionId, linkContext));
    }

    @Nullable
    @Override
    public WebdavUrl retrieveDocumentVersionUrlByVersionAndContext(WebdavDocumentVersion version, WebdavLinkContext linkContext) {
        return retrieveDocumentVersionUrlByVersionIdAndContext(version.getId(), linkContext);
    }

    @Override
    public void removeDocumentLink(UUID documentId) {
        removeLink(retrieveDocumentLinkByDocumentId(documentId));
    }

    @Override
    public void removeDocumentLink(WebdavDocument document) {
        removeDocumentLink(document.getId());
    }

    @Override
    public void removeReadOnlyDocumentLink(UUID documentId) {
        removeLink(retrieveReadOnlyDocumentLinkByDocumentId(documentId));
    }

    @Override
    public void removeReadOnlyDocumentLink(WebdavDocument document) {
        removeReadOnlyDocumentLink(document.getId());
    }

    @Override
    public void removeDocumentLink(UUID documentId, WebdavLinkContext linkContext) {
        removeLink(retrieveDocumentLinkByDocumentIdAndContext(documentId, linkContext));
    }

    @Override
    public void removeDocumentLink(WebdavDocument document, WebdavLinkContext linkContext) {
        removeDocumentLink(document.getId(), linkContext);
    }

    @Override
    public void removeDocumentVersionLink(UUID versionId) {
        removeLink(retrieveDocumentVersionLinkByVersionId(versionId));
    }

    @Override
    public void removeDocumentVersionLink(WebdavDocumentVersion version) {
        removeDocumentVersionLink(version.getId());
    }

    @Override
    public void removeDocumentVersionLink(UUID versionId, WebdavLinkContext linkContext) {
        removeLink(retrieveDocumentVersionLinkByVersionIdAndContext(versionId, linkContext));
    }

    @Override
    public void removeDocumentVersionLink(WebdavDocumentVersion version, WebdavLinkContext linkContext) {
        removeDocumentVersionLink(version.getId(), linkContext);
    }

    /**
     * The existing link of the document or version (one of the ids is null) with the same kind and
     * context, else a new one; the document or version must be found for the current user.
     */
    protected WebdavLink createLink(@Nullable UUID documentId, @Nullable UUID versionId, boolean readOnly,
                                    @Nullable WebdavLinkContext linkContext) {
        WebdavLink link = metadata.create(WebdavLink.class);
        if (versionId == null) {
            link.setWebdavDocument(documentsManagementService.retrieveDocumentByWebdavDocumentIdNN(documentId));
        } else {
            WebdavDocumentVersion version = dataManager.load(new LoadContext<>(metadata.getClass(WebdavDocumentVersion.class))
                    .setId(versionId));
            preconditions.checkDocumentVersionExists(version);
            link.setWebdavDocumentVersion(version);
        }
        WebdavLink existingLink = retrieveLink(documentId, versionId, readOnly, linkContext);
        if (existingLink != null) {
            return existingLink;
        }
        link.setReadOnly(readOnly);
        link.setContext(linkContext == null ? null : linkContext.getValue());
        return dataManager.save(link);
    }

    @Nullable
    protected WebdavLink retrieveLink(@Nullable UUID documentId, @Nullable UUID versionId, boolean readOnly,
                                      @Nullable WebdavLinkContext linkContext) {
        LoadContext.Query query = new LoadContext.Query("select l from webdav_WebdavLink l where "
                + (versionId == null ? "l.webdavDocument.id" : "l.webdavDocumentVersion.id") + " = :targetId"
                + " and l.readOnly = :readOnly and " + (linkContext == null ? "l.context is null" : "l.context = :context"))
                .setParameter("targetId", versionId == null ? documentId : versionId)
                .setParameter("readOnly", readOnly);
        if (linkContext != null) {
            query.setParameter("context", linkContext.getValue());
        }
        return dataManager.load(new LoadContext<>(metadata.getClass(WebdavLink.class)).setQuery(query));
    }

    /**
     * The URL through the link: writable for a writable link of a document the user may update,
     * read-only otherwise.
     */
    @Nullable
    protected WebdavUrl retrieveLinkUrl(@Nullable WebdavLink link) {
        if (link == null) {
            return null;
        }
        WebdavDocumentVersion version = link.getWebdavDocumentVersion();
        WebdavUriBuilder builder = version == null
                ? WebdavUriBuilder.documentUriBuilder(webdavTools, webdavProperties)
                : WebdavUriBuilder.versionUriBuilder(webdavTools, webdavProperties);
        if (version == null) {
            version = link.getWebdavDocument().getLastVersion();
            preconditions.checkLastDocumentVersionExists(version);
        }
        ApplicationProtocolType protocolType = !link.getReadOnly()
                && securityTools.isUserPermittedToGetPossibleUpdateDocument(link.getWebdavDocument())
                ? ApplicationProtocolType.WRITABLE
                : ApplicationProtocolType.READ_ONLY;
        return new WebdavUrl(builder
                .application(urlManagementService.resolveEffectiveApplication(version, protocolType))
                .applicationProtocol(protocolType)
                .version(version)
                .link(link)
                .build());
    }

    protected void removeLink(@Nullable WebdavLink link) {
        if (link != null) {
            dataManager.remove(link);
        }
    }
}
