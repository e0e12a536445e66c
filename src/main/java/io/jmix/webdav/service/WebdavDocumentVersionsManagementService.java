package io.jmix.webdav.service;

import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;

import java.util.UUID;

import org.springframework.lang.Nullable;

/**
 * Finds document versions for the current user, each loaded with the named fetch plan; null when
 * there is no such version or the user may not read it.
 */
public interface WebdavDocumentVersionsManagementService {

    @Nullable
    WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, String fetchPlanName);

    @Nullable
    WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(UUID webdavDocumentId, Long naturalVersionId,
                                                                               String fetchPlanName);

    @Nullable
    WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalId(WebdavDocument webdavDocument, Long naturalVersionId,
                                                                             String fetchPlanName);

    /**
     * The last version of the document.
     */
    @Nullable
    WebdavDocumentVersion retrieveLastVersionByWebdavDocumentId(UUID webdavDocumentId, String fetchPlanName);

    @Nullable
    WebdavDocumentVersion retrieveLastVersionByWebdavDocument(WebdavDocument webdavDocument, String fetchPlanName);

    /**
     * The last version of the document that the given version belongs to.
     */
    @Nullable
    WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, String fetchPlanName);

    @Nullable
    WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion,
                                                                     String fetchPlanName);
}
