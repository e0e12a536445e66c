/*
 * Declares the contract for creating, retrieving and removing WebdavLink records for documents and
 * document versions, and for retrieving their WebdavUrl. Each operation accepts either an id or an
 * entity, and lookups come in plain, read-only and WebdavLinkContext-scoped forms. Creation
 * methods return non-null links, except the read-only overload taking an entity, which is
 * @Nullable. Every retrieval may return null, and removals return nothing.
 */
package io.jmix.webdav.service;

import io.jmix.webdav.dto.WebdavLinkContext;
import io.jmix.webdav.dto.WebdavUrl;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.entity.WebdavLink;

import java.util.UUID;

import org.springframework.lang.Nullable;

public interface WebdavRawLinksManagementService {

    /**
     * Plain link creation; the overloads further down also take a WebdavLinkContext alongside the
     * id or entity.
     */
    WebdavLink createDocumentLink(UUID webdavDocumentId);

    WebdavLink createDocumentLink(WebdavDocument webdavDocument);

    WebdavLink createReadOnlyDocumentLink(UUID webdavDocumentId);

    @Nullable
    WebdavLink createReadOnlyDocumentLink(WebdavDocument webdavDocument);

    WebdavLink createDocumentLink(UUID webdavDocumentId, WebdavLinkContext webdavLinkContext);

    WebdavLink createDocumentLink(WebdavDocument webdavDocument, WebdavLinkContext webdavLinkContext);

    /**
     * Version links have plain and context-scoped forms but no read-only form.
     */
    WebdavLink createDocumentVersionLink(UUID webdavDocumentVersionId);

    WebdavLink createDocumentVersionLink(WebdavDocumentVersion webdavDocumentVersion);

    WebdavLink createDocumentVersionLink(UUID webdavDocumentVersionId, WebdavLinkContext webdavLinkContext);

    WebdavLink createDocumentVersionLink(WebdavDocumentVersion webdavDocumentVersion, WebdavLinkContext webdavLinkContext);

    /**
     * Link retrievals mirror the creation methods: plain, read-only and context-scoped for
     * documents, and plain and context-scoped for versions.
     */
    @Nullable
    WebdavLink retrieveDocumentLinkByDocumentId(UUID webdavDocumentId);

    @Nullable
    WebdavLink retrieveDocumentLinkByDocument(WebdavDocument webdavDocument);

    @Nullable
    WebdavLink retrieveReadOnlyDocumentLinkByDocumentId(UUID webdavDocumentId);

    @Nullable
    WebdavLink retrieveReadOnlyDocumentLinkByDocument(WebdavDocument webdavDocument);

    @Nullable
    WebdavLink retrieveDocumentLinkByDocumentIdAndContext(UUID webdavDocumentId, WebdavLinkContext webdavLinkContext);

    @Nullable
    WebdavLink retrieveDocumentLinkByDocumentAndContext(WebdavDocument webdavDocument, WebdavLinkContext webdavLinkContext);

    @Nullable
    WebdavLink retrieveDocumentVersionLinkByVersionId(UUID webdavDocumentVersionId);

    @Nullable
    WebdavLink retrieveDocumentVersionLinkByVersion(WebdavDocumentVersion webdavDocumentVersion);

    @Nullable
    WebdavLink retrieveDocumentVersionLinkByVersionIdAndContext(UUID webdavDocumentVersionId, WebdavLinkContext webdavLinkContext);

    @Nullable
    WebdavLink retrieveDocumentVersionLinkByVersionAndContext(WebdavDocumentVersion webdavDocumentVersion, WebdavLinkContext webdavLinkContext);

    @Nullable
    WebdavUrl retrieveDocumentUrlByDocumentId(UUID documentId);

    @Nullable
    WebdavUrl retrieveDocumentUrlByDocument(WebdavDocument webdavDocument);

    @Nullable
    WebdavUrl retrieveReadOnlyDocumentUrlByDocumentId(UUID documentId);

    @Nullable
    WebdavUrl retrieveReadOnlyDocumentUrlByDocument(WebdavDocument webdavDocument);

    @Nullable
    WebdavUrl retrieveDocumentUrlByDocumentIdAndContext(UUID documentId, WebdavLinkContext webdavLinkContext);

    @Nullable
    WebdavUrl retrieveDocumentUrlByDocumentAndContext(WebdavDocument webdavDocument, WebdavLinkContext webdavLinkContext);

    @Nullable
    WebdavUrl retrieveDocumentVersionUrlByVersionId(UUID webdavDocumentVersionId);

    @Nullable
    WebdavUrl retrieveDocumentVersionUrlByVersion(WebdavDocumentVersion webdavDocumentVersion);

    @Nullable
    WebdavUrl retrieveDocumentVersionUrlByVersionIdAndContext(UUID webdavDocumentVersionId, WebdavLinkContext webdavLinkContext);

    @Nullable
    WebdavUrl retrieveDocumentVersionUrlByVersionAndContext(WebdavDocumentVersion webdavDocumentVersion, WebdavLinkContext webdavLinkContext);

    /**
     * Removals mirror creation, so version links again have no read-only removal.
     */
    void removeDocumentLink(UUID webdavDocumentId);

    void removeDocumentLink(WebdavDocument webdavDocument);

    void removeReadOnlyDocumentLink(UUID webdavDocumentId);

    void removeReadOnlyDocumentLink(WebdavDocument webdavDocument);

    void removeDocumentLink(UUID webdavDocumentId, WebdavLinkContext webdavLinkContext);

    void removeDocumentLink(WebdavDocument webdavDocument, WebdavLinkContext webdavLinkContext);

    void removeDocumentVersionLink(UUID webdavDocumentVersionId);

    void removeDocumentVersionLink(WebdavDocumentVersion webdavDocumentVersion);

    void removeDocumentVersionLink(UUID webdavDocumentVersionId, WebdavLinkContext webdavLinkContext);

    void removeDocumentVersionLink(WebdavDocumentVersion webdavDocumentVersion, WebdavLinkContext webdavLinkContext);

}
