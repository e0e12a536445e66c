package io.jmix.webdav.service.impl;

import io.jmix.core.DataManager;
import io.jmix.core.FetchPlan;
import io.jmix.core.FetchPlanRepository;
import io.jmix.core.FileRef;
import io.jmix.core.LoadContext;
import io.jmix.core.Metadata;
import io.jmix.core.UnconstrainedDataManager;
import io.jmix.core.common.util.URLEncodeUtils;
import io.jmix.webdav.WebdavProperties;
import io.jmix.webdav.annotation.Mutable;
import io.jmix.webdav.dto.Depth;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.entity.WebdavLockDescriptor;
import io.jmix.webdav.event.WebdavDocumentCreatedEvent;
import io.jmix.webdav.event.WebdavDocumentLockedEvent;
import io.jmix.webdav.event.WebdavDocumentUnlockedEvent;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavParentDocumentCollectionNotFoundException;
import io.jmix.webdav.exception.WebdavResourceLockedException;
import io.jmix.webdav.exception.WebdavResourceURIMappedException;
import io.jmix.webdav.exception.WebdavSecurityException;
import io.jmix.webdav.merge.MergePolicy;
import io.jmix.webdav.service.WebdavDocumentsManagementService;
import io.jmix.webdav.tools.WebdavNaturalVersionIdGenerator;
import io.jmix.webdav.tools.WebdavPreconditions;
import io.jmix.webdav.tools.WebdavResourceUriTools;
import io.jmix.webdav.tools.WebdavSecurityTools;
import io.jmix.webdav.tools.WebdavTools;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Represents the default implementation of {@link WebdavDocumentsManagementService}. A document is
 * found by its resource path, as {@link WebdavResourceUriTools#convertUriToStringParameter} gives
 * it, with no trailing slash.
 */
@Component("webdav_WebdavDocumentsManagementService")
public class WebdavDocumentsManagementServiceImpl implements WebdavDocumentsManagementService {

    protected DataManager dataManager;
    protected UnconstrainedDataManager unconstrainedDataManager;
    protected Metadata metadata;
    protected FetchPlanRepository fetchPlanRepository;
    protected WebdavProperties webdavProperties;
    protected WebdavTools webdavTools;
    protected WebdavResourceUriTools uriTools;
    protected WebdavPreconditions preconditions;
    protected WebdavSecurityTools securityTools;
    protected WebdavNaturalVersionIdGenerator naturalVersionIdGenerator;
    protected ApplicationEventPublisher eventPublisher;

    public WebdavDocumentsManagementServiceImpl(DataManager dataManager,
                                                UnconstrainedDataManager unconstrainedDataManager,
                                                Metadata metadata,
                                                FetchPlanRepository fetchPlanRepository,
                                                WebdavProperties webdavProperties,
                                                WebdavTools webdavTools,
                                                WebdavResourceUriTools uriTools,
                                                WebdavPreconditions preconditions,
                                                WebdavSecurityTools securityTools,
                                                WebdavNaturalVersionIdGenerator naturalVersionIdGenerator,
                                                ApplicationEventPublisher eventPublisher) {
        this.dataManager = dataManager;
        this.unconstrainedDataManager = unconstrainedDataManager;
        this.metadata = metadata;
        this.fetchPlanRepository = fetchPlanRepository;
        this.webdavProperties = webdavProperties;
        this.webdavTools = webdavTools;
        this.uriTools = uriTools;
        this.preconditions = preconditions;
        this.securityTools = securityTools;
        this.naturalVersionIdGenerator = naturalVersionIdGenerator;
        this.eventPublisher = eventPublisher;
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID versionId) {
        return retrieveDocumentByWebdavDocumentVersionId(versionId, (FetchPlan) null);
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID versionId, String viewName) {
        return retrieveDocumentByWebdavDocumentVersionId(versionId, fetchPlan(viewName));
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID versionId, @Nullable FetchPlan fetchPlan) {
        return loadDocument(new LoadContext.Query(
                "select v.webdavDocument from webdav_WebdavDocumentVersion v where v.id = :versionId")
                .setParameter("versionId", versionId), fetchPlan);
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentId(UUID documentId) {
        return retrieveDocumentByWebdavDocumentId(documentId, (FetchPlan) null);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID documentId) {
        return retrieveDocumentByWebdavDocumentIdNN(documentId, (FetchPlan) null);
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentId(UUID documentId, String viewName) {
        return retrieveDocumentByWebdavDocumentId(documentId, fetchPlan(viewName));
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID documentId, String viewName) {
        return retrieveDocumentByWebdavDocumentIdNN(documentId, fetchPlan(viewName));
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentId(UUID documentId, @Nullable FetchPlan fetchPlan) {
        return loadDocument(new LoadContext.Query("select d from webdav_WebdavDocument d where d.id = :documentId")
                .setParameter("documentId", documentId), fetchPlan);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID documentId, @Nullable FetchPlan fetchPlan) {
        WebdavDocument document = retrieveDocumentByWebdavDocumentId(documentId, fetchPlan);
        preconditions.checkDocumentExists(document);
        return document;
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentUri(URI documentUri) {
        return retrieveDocumentByWebdavDocumentUri(documentUri, (FetchPlan) null);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentUriNN(URI documentUri) {
        return retrieveDocumentByWebdavDocumentUriNN(documentUri, (FetchPlan) null);
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentUri(URI documentUri, String viewName) {
        return retrieveDocumentByWebdavDocumentUri(documentUri, fetchPlan(viewName));
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentUriNN(URI documentUri, String viewName) {
        return retrieveDocumentByWebdavDocumentUriNN(documentUri, fetchPlan(viewName));
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentUri(URI documentUri, @Nullable FetchPlan fetchPlan) {
        return retrieveDocumentByResourcePath(dataManager, toResourcePath(documentUri), fetchPlan);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentUriNN(URI documentUri, @Nullable FetchPlan fetchPlan) {
        WebdavDocument document = retrieveDocumentByWebdavDocumentUri(documentUri, fetchPlan);
        preconditions.checkDocumentExists(document, documentUri);
        return document;
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion version) {
        return retrieveDocumentByWebdavDocumentVersionId(version.getId());
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion version) {
        return retrieveDocumentByWebdavDocumentVersionNN(version, (FetchPlan) null);
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion version, String viewName) {
        return retrieveDocumentByWebdavDocumentVersionId(version.getId(), viewName);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion version, String viewName) {
        return retrieveDocumentByWebdavDocumentVersionNN(version, fetchPlan(viewName));
    }

    @Nullable
    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion version, @Nullable FetchPlan fetchPlan) {
        return retrieveDocumentByWebdavDocumentVersionId(version.getId(), fetchPlan);
    }

    @Override
    public WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion version, @Nullable FetchPlan fetchPlan) {
        return retrieveDocumentByWebdavDocumentVersionIdNN(version.getId(), fetchPlan);
    }

    @Override
    public List<WebdavDocument> retrieveRootDocuments(@Nullable FetchPlan fetchPlan) {
        return dataManager.loadList(new LoadContext<>(metadata.getClass(WebdavDocument.class))
                .setQuery(new LoadContext.Query("select d from webdav_WebdavDocument d where d.parent is null"))
                .setFetchPlan(fetchPlan));
    }

    @Override
    public List<WebdavDocument> retrieveAllChildDocumentsByParentDocument(WebdavDocument parentDocument, @Nullable FetchPlan fetchPlan) {
        return retrieveChildDocuments(dataManager, parentDocument, fetchPlan, false);
    }

    @Override
    public List<WebdavDocument> retrieveAllChildDocumentsByParentDocumentURI(URI parentUri, @Nullable FetchPlan fetchPlan) {
        return retrieveAllChildDocumentsByParentPath(parentUri.toString(), fetchPlan);
    }

    @Override
    public List<WebdavDocument> retrieveAllChildDocumentsByParentPath(String parentPath, @Nullable FetchPlan fetchPlan) {
        return retrieveAllChildDocumentsByParentPath(parentPath, fetchPlan, false);
    }

    /**
     * The direct children of the collection at the path, or with {@code recursive} everything
     * under it; the root documents for the root path, none for a path where nothing is found.
     */
    @Override
    public List<WebdavDocument> retrieveAllChildDocumentsByParentPath(String parentPath, @Nullable FetchPlan fetchPlan, boolean recursive) {
        String resourcePath = toResourcePath(URI.create(uriTools.encodeSpaces(parentPath)));
        if (resourcePath.isEmpty()) {
            return retrieveRootDocuments(fetchPlan);
        }
        WebdavDocument parent = retrieveDocumentByResourcePath(dataManager, resourcePath, null);
        return parent == null ? List.of() : retrieveChildDocuments(dataManager, parent, fetchPlan, recursive);
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentId(UUID documentId) {
        return lockDocumentByWebdavDocumentId(documentId, webdavProperties.getDefaultLockLeaseTimeSeconds());
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentId(UUID documentId, long leaseTimeSeconds) {
        return lockDocumentByWebdavDocument(retrieveDocumentByWebdavDocumentIdNN(documentId), leaseTimeSeconds);
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocument(WebdavDocument document) {
        return lockDocumentByWebdavDocument(document, webdavProperties.getDefaultLockLeaseTimeSeconds());
    }

    /**
     * Locks the document for the current user for the lease, renews the lease of the user's own
     * lock, and replaces an expired lock. A lock that another user holds is refused.
     */
    @Override
    public WebdavDocument lockDocumentByWebdavDocument(WebdavDocument webdavDocument, long leaseTimeSeconds) {
        WebdavDocument document = retrieveDocumentByWebdavDocumentIdNN(webdavDocument.getId());
        securityTools.checkUserCanGetPossibleLockDocument(document);
        checkDocumentIsNotLockedByOtherUser(document);
        WebdavLockDescriptor lock = document.getWebdavLockDescriptor();
        if (lock != null && !preconditions.isDocumentLocked(document)) {
            dataManager.remove(lock);
            lock = null;
        }
        if (lock == null) {
            lock = metadata.create(WebdavLockDescriptor.class);
            lock.setWebdavDocument(document);
        }
        lock.setTimeout(TimeUnit.SECONDS.toMillis(leaseTimeSeconds));
        securityTools.checkUserCanLockDocument(document, lock);
        dataManager.save(lock);

        WebdavDocument lockedDocument = retrieveDocumentByWebdavDocumentIdNN(document.getId());
        eventPublisher.publishEvent(new WebdavDocumentLockedEvent(lockedDocument));
        return lockedDocument;
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentVersionId(UUID versionId) {
        return lockDocumentByWebdavDocumentVersionId(versionId, webdavProperties.getDefaultLockLeaseTimeSeconds());
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentVersionId(UUID versionId, long leaseTimeSeconds) {
        return lockDocumentByWebdavDocument(retrieveDocumentByWebdavDocumentVersionIdNN(versionId, null), leaseTimeSeconds);
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentVersion(WebdavDocumentVersion version) {
        return lockDocumentByWebdavDocumentVersionId(version.getId());
    }

    @Override
    public WebdavDocument lockDocumentByWebdavDocumentVersion(WebdavDocumentVersion version, long leaseTimeSeconds) {
        return lockDocumentByWebdavDocumentVersionId(version.getId(), leaseTimeSeconds);
    }

    @Override
    public WebdavDocument unlockDocumentByWebdavDocumentId(UUID documentId) {
        return unlockDocumentByWebdavDocument(retrieveDocumentByWebdavDocumentIdNN(documentId));
    }

    /**
     * Only the owner of a lock that has not expired removes it.
     */
    @Override
    public WebdavDocument unlockDocumentByWebdavDocument(WebdavDocument webdavDocument) {
        WebdavDocument document = retrieveDocumentByWebdavDocumentIdNN(webdavDocument.getId());
        preconditions.checkDocumentIsLocked(document);
        securityTools.checkUserIsLockOwner(document);
        securityTools.checkUserCanUnlockDocument(document, document.getWebdavLockDescriptor());
        dataManager.remove(document.getWebdavLockDescriptor());

        WebdavDocument unlockedDocument = retrieveDocumentByWebdavDocumentIdNN(document.getId());
        eventPublisher.publishEvent(new WebdavDocumentUnlockedEvent(unlockedDocument));
        return unlockedDocument;
    }

    @Override
    public WebdavDocument unlockDocumentByWebdavDocumentVersionId(UUID versionId) {
        return unlockDocumentByWebdavDocument(retrieveDocumentByWebdavDocumentVersionIdNN(versionId, null));
    }

    @Override
    public WebdavDocument unlockDocumentByWebdavDocumentVersion(WebdavDocumentVersion version) {
        return unlockDocumentByWebdavDocumentVersionId(version.getId());
    }

    /**
     * Numbers the versions that the policy returns and adds them in order; the last becomes the
     * document's last version. The given document and versions get the stored values.
     */
    @Override
    public WebdavDocument updateDocumentByConcreteVersions(@Mutable WebdavDocument webdavDocument,
                                                           @Mutable List<WebdavDocumentVersion> inputConcreteVersions,
                                                           MergePolicy<WebdavDocumentVersion> mergePolicy) {
        WebdavDocument document = retrieveDocumentForUpdate(webdavDocument);
        List<WebdavDocumentVersion> storedVersions = dataManager.loadList(
                new LoadContext<>(metadata.getClass(WebdavDocumentVersion.class))
                        .setQuery(new LoadContext.Query("select v from webdav_WebdavDocumentVersion v "
                                + "where v.webdavDocument.id = :documentId order by v.naturalVersionId")
                                .setParameter("documentId", document.getId())));
        for (WebdavDocumentVersion version : mergePolicy.merge(storedVersions, inputConcreteVersions)) {
            version.setNaturalVersionId(naturalVersionIdGenerator.getNextNaturalVersionIdByWebdavDocument(document));
            securityTools.checkUserCanUpdateDocument(document, version);
            document = saveLastVersion(document, version);
        }
        webdavDocument.setLastVersion(document.getLastVersion());
        return document;
    }

    @Override
    public WebdavDocument updateDocumentByWebdavDocumentId(UUID documentId, FileRef newBinary) {
        return updateDocumentByWebdavDocument(retrieveDocumentByWebdavDocumentIdNN(documentId), newBinary);
    }

    /**
     * With versioning, the file becomes a new last version with the next number; without, it
     * replaces the file of the last version.
     */
    @Override
    public WebdavDocument updateDocumentByWebdavDocument(@Mutable WebdavDocument webdavDocument, FileRef newBinary) {
        WebdavDocument document = retrieveDocumentForUpdate(webdavDocument);
        WebdavDocumentVersion version = document.getLastVersion();
        if (document.getVersioning() || version == null) {
            version = metadata.create(WebdavDocumentVersion.class);
            version.setNaturalVersionId(naturalVersionIdGenerator.getNextNaturalVersionIdByWebdavDocument(document));
        }
        version.setFileReference(newBinary);
        securityTools.checkUserCanUpdateDocument(document, version);
        document = saveLastVersion(document, version);
        webdavDocument.setLastVersion(document.getLastVersion());
        return document;
    }

    @Override
    public WebdavDocument updateDocumentByWebdavDocumentVersionId(UUID versionId, FileRef newBinary) {
        return updateDocumentByWebdavDocument(retrieveDocumentByWebdavDocumentVersionIdNN(versionId, null), newBinary);
    }

    @Override
    public WebdavDocument updateDocumentByWebdavDocumentVersion(WebdavDocumentVersion version, FileRef newBinary) {
        return updateDocumentByWebdavDocumentVersionId(version.getId(), newBinary);
    }

    @Override
    public WebdavDocument createVersioningDocumentByFileRef(FileRef fileRef) {
        return createDocumentByFileRef(fileRef, null, true);
    }

    @Override
    public WebdavDocument createVersioningDocumentByFileRef(FileRef fileRef, @Nullable WebdavDocument parentDocument) {
        return createDocumentByFileRef(fileRef, parentDocument, true);
    }

    @Override
    public WebdavDocument createNonVersioningDocumentByFileRef(FileRef fileRef) {
        return createDocumentByFileRef(fileRef, null, false);
    }

    @Override
    public WebdavDocument createNonVersioningDocumentByFileRef(FileRef fileRef, @Nullable WebdavDocument parentDocument) {
        return createDocumentByFileRef(fileRef, parentDocument, false);
    }

    @Override
    public WebdavDocument createDocumentCollection(String collectionName, @Nullable WebdavDocument parentCollection) {
        WebdavDocument collection = newDocument(collectionName, parentCollection, true);
        securityTools.checkUserCanCreateDocument(collection);
        checkUserCanUpdateParentCollection(collection);
        collection = dataManager.save(collection);
        eventPublisher.publishEvent(new WebdavDocumentCreatedEvent(collection));
        return collection;
    }

    @Override
    public WebdavDocument createDocumentCollectionByUri(URI collectionUri) {
        String resourcePath = toResourcePath(collectionUri);
        return createDocumentCollection(resourceName(resourcePath), retrieveParentCollection(resourcePath));
    }

    @Override
    public WebdavDocument updateDocumentVersioning(WebdavDocument document, boolean versioning) {
        return updateDocumentVersioning(document, versioning, (FetchPlan) null);
    }

    @Override
    public WebdavDocument updateDocumentVersioning(WebdavDocument document, boolean versioning, String viewName) {
        return updateDocumentVersioning(document, versioning, fetchPlan(viewName));
    }

    @Override
    public WebdavDocument updateDocumentVersioning(WebdavDocument webdavDocument, boolean versioning, @Nullable FetchPlan fetchPlan) {
        WebdavDocument document = retrieveDocumentByWebdavDocumentIdNN(webdavDocument.getId());
        securityTools.checkUserCanGetPossibleUpdateDocument(document);
        document.setVersioning(versioning);
        dataManager.save(document);
        return retrieveDocumentByWebdavDocumentIdNN(document.getId(), fetchPlan);
    }

    @Override
    public void removeDocumentByWebdavDocumentId(UUID documentId) {
        removeDocumentByWebdavDocument(retrieveDocumentByWebdavDocumentIdNN(documentId));
    }

    @Override
    public void removeDocumentByWebdavDocumentUri(URI documentUri) {
        removeDocumentByWebdavDocument(retrieveDocumentByWebdavDocumentUriNN(documentUri));
    }

    /**
     * Removes the document with its versions, its lock and its links, and for a collection
     * everything under it.
     */
    @Override
    public void removeDocumentByWebdavDocument(WebdavDocument document) {
        securityTools.checkUserCanDeleteDocument(document);
        dataManager.remove(document);
    }

    @Override
    public void removeDocumentByWebdavDocumentVersionId(UUID versionId) {
        removeDocumentByWebdavDocument(retrieveDocumentByWebdavDocumentVersionIdNN(versionId, null));
    }

    @Override
    public void removeDocumentByWebdavDocumentVersion(WebdavDocumentVersion version) {
        removeDocumentByWebdavDocumentVersionId(version.getId());
    }

    /**
     * A document becomes a new document holding a copy of the source's last file; a collection
     * becomes a new collection with copies of its members as deep as the depth says.
     */
    @Override
    public WebdavDocument copyWebdavDocument(WebdavDocument sourceDocument, URI destinationPath, boolean replaceExisting, Depth depth) {
        WebdavDocument source = retrieveDocumentByWebdavDocumentIdNN(sourceDocument.getId());
        String resourcePath = toResourcePath(destinationPath);
        WebdavDocument parent = retrieveParentCollection(resourcePath);
        prepareDestination(resourcePath, replaceExisting, source.getCollection());
        return copyDocument(source, resourceName(resourcePath), parent, depth);
    }

    /**
     * The document, and for a collection everything under it, gets the destination path and
     * parent.
     */
    @Override
    public WebdavDocument moveWebdavDocument(WebdavDocument sourceDocument, URI destinationPath, boolean replaceExisting) {
        WebdavDocument document = retrieveDocumentByWebdavDocumentIdNN(sourceDocument.getId());
        String resourcePath = toResourcePath(destinationPath);
        WebdavDocument parent = retrieveParentCollection(resourcePath);
        securityTools.checkUserCanGetPossibleUpdateDocument(document);
        checkUserCanUpdateParentCollection(document);
        if (parent != null && !(securityTools.isUserPermittedToGetPossibleUpdateDocument(parent)
                && securityTools.isUserPermittedToUpdateParentCollectionForDocument(parent))) {
            throw new WebdavSecurityException(WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
        prepareDestination(resourcePath, replaceExisting, document.getCollection());

        String oldPath = document.getResourcePath();
        List<WebdavDocument> subtree = document.getCollection()
                ? retrieveChildDocuments(unconstrainedDataManager, document, null, true)
                : List.of();
        document.setParent(parent);
        document.setResourcePath(resourcePath);
        WebdavDocument movedDocument = dataManager.save(document);
        for (WebdavDocument child : subtree) {
            child.setResourcePath(resourcePath + child.getResourcePath().substring(oldPath.length()));
            dataManager.save(child);
        }
        return movedDocument;
    }

    protected WebdavDocument createDocumentByFileRef(FileRef fileRef, @Nullable WebdavDocument parent, boolean versioning) {
        WebdavDocument document = newDocument(fileRef.getFileName(), parent, false);
        document.setVersioning(versioning);
        WebdavDocumentVersion version = metadata.create(WebdavDocumentVersion.class);
        version.setWebdavDocument(document);
        version.setFileReference(fileRef);
        version.setNaturalVersionId(naturalVersionIdGenerator.getNextNaturalVersionIdByWebdavDocument(document));
        securityTools.checkUserCanCreateDocument(document);
        securityTools.checkUserCanCreateDocumentVersion(version);
        checkUserCanUpdateParentCollection(document);

        document = saveLastVersion(dataManager.save(document), version);
        eventPublisher.publishEvent(new WebdavDocumentCreatedEvent(document));
        return document;
    }

    /**
     * A new document named {@code name} in the parent collection, at a path that is not taken.
     */
    protected WebdavDocument newDocument(String name, @Nullable WebdavDocument parent, boolean collection) {
        if (parent != null) {
            preconditions.checkDocumentIsCollection(parent);
        }
        String resourcePath = (parent == null ? "" : parent.getResourcePath()) + "/" + uriTools.encodeSpaces(name);
        prepareDestination(resourcePath, false, collection);
        WebdavDocument document = metadata.create(WebdavDocument.class);
        document.setResourcePath(resourcePath);
        document.setParent(parent);
        document.setCollection(collection);
        return document;
    }

    /**
     * Stores the version as the last version of the stored document.
     */
    protected WebdavDocument saveLastVersion(WebdavDocument document, WebdavDocumentVersion version) {
        version.setWebdavDocument(document);
        document.setLastVersion(dataManager.save(version));
        return dataManager.save(document);
    }

    protected WebdavDocument copyDocument(WebdavDocument source, String name, @Nullable WebdavDocument parent, Depth depth) {
        if (!source.getCollection()) {
            preconditions.checkLastDocumentVersionExists(source.getLastVersion());
            FileRef file = webdavTools.createCopyOfFileRefWithNewFilename(source.getLastVersion().getFileReference(), name);
            return createDocumentByFileRef(file, parent, source.getVersioning());
        }
        // The members are read before the copy exists, so a copy made inside its source is not
        // copied again.
        List<WebdavDocument> children = depth == Depth.ZERO ? List.of() : retrieveChildDocuments(dataManager, source, null, false);
        WebdavDocument collection = createDocumentCollection(name, parent);
        for (WebdavDocument child : children) {
            copyDocument(child, resourceName(child.getResourcePath()), collection, depth == Depth.ONE ? Depth.ZERO : depth);
        }
        return collection;
    }

    /**
     * A document at the path is removed when it may be replaced, else the path counts as taken.
     */
    protected void prepareDestination(String resourcePath, boolean replaceExisting, boolean collection) {
        WebdavDocument existing = retrieveDocumentByResourcePath(unconstrainedDataManager, resourcePath, null);
        if (existing == null) {
            return;
        }
        if (!replaceExisting) {
            throw new WebdavResourceURIMappedException(collection
                    ? WebdavCause.DOCUMENT_COLLECTION_ALREADY_EXISTS
                    : WebdavCause.DOCUMENT_ALREADY_EXISTS);
        }
        removeDocumentByWebdavDocument(existing);
    }

    /**
     * The collection that holds the path; null for a path at the root.
     */
    @Nullable
    protected WebdavDocument retrieveParentCollection(String resourcePath) {
        String parentPath = resourcePath.substring(0, resourcePath.lastIndexOf('/'));
        if (parentPath.isEmpty()) {
            return null;
        }
        WebdavDocument parent = retrieveDocumentByResourcePath(dataManager, parentPath, null);
        if (parent == null) {
            throw new WebdavParentDocumentCollectionNotFoundException(WebdavCause.DOCUMENT_COLLECTION_DOESNT_EXIST);
        }
        preconditions.checkDocumentIsCollection(parent);
        return parent;
    }

    protected WebdavDocument retrieveDocumentForUpdate(WebdavDocument webdavDocument) {
        WebdavDocument document = retrieveDocumentByWebdavDocumentIdNN(webdavDocument.getId());
        preconditions.checkDocumentIsNotCollection(document);
        checkDocumentIsNotLockedByOtherUser(document);
        return document;
    }

    protected WebdavDocument retrieveDocumentByWebdavDocumentVersionIdNN(UUID versionId, @Nullable FetchPlan fetchPlan) {
        WebdavDocument document = retrieveDocumentByWebdavDocumentVersionId(versionId, fetchPlan);
        preconditions.checkDocumentExists(document);
        return document;
    }

    protected void checkDocumentIsNotLockedByOtherUser(WebdavDocument document) {
        if (preconditions.isDocumentLocked(document) && !securityTools.isUserLockOwner(document)) {
            throw new WebdavResourceLockedException(WebdavCause.RESOURCE_IS_LOCKED_BEFORE);
        }
    }

    protected void checkUserCanUpdateParentCollection(WebdavDocument document) {
        if (!securityTools.isUserPermittedToUpdateParentCollectionForDocument(document)) {
            throw new WebdavSecurityException(WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    protected List<WebdavDocument> retrieveChildDocuments(UnconstrainedDataManager manager, WebdavDocument parent,
                                                          @Nullable FetchPlan fetchPlan, boolean recursive) {
        List<WebdavDocument> children = manager.loadList(new LoadContext<>(metadata.getClass(WebdavDocument.class))
                .setQuery(new LoadContext.Query("select d from webdav_WebdavDocument d where d.parent.id = :parentId")
                        .setParameter("parentId", parent.getId()))
                .setFetchPlan(fetchPlan));
        if (!recursive) {
            return children;
        }
        List<WebdavDocument> subtree = new ArrayList<>();
        for (WebdavDocument child : children) {
            subtree.add(child);
            subtree.addAll(retrieveChildDocuments(manager, child, fetchPlan, true));
        }
        return subtree;
    }

    @Nullable
    protected WebdavDocument retrieveDocumentByResourcePath(UnconstrainedDataManager manager, String resourcePath,
                                                            @Nullable FetchPlan fetchPlan) {
        return manager.load(new LoadContext<>(metadata.getClass(WebdavDocument.class))
                .setQuery(new LoadContext.Query("select d from webdav_WebdavDocument d where d.resourcePath = :resourcePath")
                        .setParameter("resourcePath", resourcePath))
                .setFetchPlan(fetchPlan));
    }

    @Nullable
    protected WebdavDocument loadDocument(LoadContext.Query query, @Nullable FetchPlan fetchPlan) {
        return dataManager.load(new LoadContext<>(metadata.getClass(WebdavDocument.class))
                .setQuery(query)
                .setFetchPlan(fetchPlan));
    }

    protected FetchPlan fetchPlan(String viewName) {
        return fetchPlanRepository.getFetchPlan(WebdavDocument.class, viewName);
    }

    protected String toResourcePath(URI uri) {
        return uriTools.convertUriToStringParameter(uriTools.removeTrailingSlashFromURI(uri));
    }

    /**
     * The last segment of the path, decoded: the name of a file or a collection.
     */
    protected String resourceName(String resourcePath) {
        return URLEncodeUtils.decodeUtf8(resourcePath.substring(resourcePath.lastIndexOf('/') + 1));
    }
}
