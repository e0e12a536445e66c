package io.jmix.webdav.service.impl;

import io.jmix.core.DataManager;
import io.jmix.core.FetchPlanRepository;
import io.jmix.core.LoadContext;
import io.jmix.core.Metadata;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.service.WebdavDocumentVersionsManagementService;

import java.util.UUID;

import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Represents the default implementation of {@link WebdavDocumentVersionsManagementService}
 */
@Component("webdav_WebdavDocumentVersionsManagementService")
public class WebdavDocumentVersionsManagementServiceImpl implements WebdavDocumentVersionsManagementService {

    protected DataManager dataManager;
    protected Metadata metadata;
    protected FetchPlanRepository fetchPlanRepository;

    public WebdavDocumentVersionsManagementServiceImpl(DataManager dataManager,
                                                       Metadata metadata,
                                                       FetchPlanRepository fetchPlanRepository) {
        this.dataManager = dataManager;
        this.metadata = metadata;
        this.fetchPlanRepository = fetchPlanRepository;
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionId(UUID versionId, String fetchPlanName) {
        return loadVersion(new LoadContext.Query("select v from webdav_WebdavDocumentVersion v where v.id = :versionId")
                .setParameter("versionId", versionId), fetchPlanName);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(UUID documentId, Long naturalVersionId,
                                                                                      String fetchPlanName) {
        return loadVersion(new LoadContext.Query("select v from webdav_WebdavDocumentVersion v "
                + "where v.webdavDocument.id = :documentId and v.naturalVersionId = :naturalVersionId")
                .setParameter("documentId", documentId)
                .setParameter("naturalVersionId", naturalVersionId), fetchPlanName);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalId(WebdavDocument document, Long naturalVersionId,
                                                                                    String fetchPlanName) {
        return retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(document.getId(), naturalVersionId, fetchPlanName);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentId(UUID documentId, String fetchPlanName) {
        return loadVersion(new LoadContext.Query("select d.lastVersion from webdav_WebdavDocument d where d.id = :documentId")
                .setParameter("documentId", documentId), fetchPlanName);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocument(WebdavDocument document, String fetchPlanName) {
        return retrieveLastVersionByWebdavDocumentId(document.getId(), fetchPlanName);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionId(UUID versionId, String fetchPlanName) {
        return loadVersion(new LoadContext.Query("select v.webdavDocument.lastVersion from webdav_WebdavDocumentVersion v "
                + "where v.id = :versionId")
                .setParameter("versionId", versionId), fetchPlanName);
    }

    @Nullable
    @Override
    public WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersion(WebdavDocumentVersion version, String fetchPlanName) {
        return retrieveLastVersionByWebdavDocumentVersionId(version.getId(), fetchPlanName);
    }

    @Nullable
    protected WebdavDocumentVersion loadVersion(LoadContext.Query query, String fetchPlanName) {
        return dataManager.load(new LoadContext<>(metadata.getClass(WebdavDocumentVersion.class))
                .setQuery(query)
                .setFetchPlan(fetchPlanRepository.getFetchPlan(WebdavDocumentVersion.class, fetchPlanName)));
    }
}
