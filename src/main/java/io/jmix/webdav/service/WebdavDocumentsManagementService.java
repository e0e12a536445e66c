/*
 * Declares the document-management contract for WebDAV documents. It covers lookups by version id,
 * document id, URI or version entity, listing of root and child documents, locking and unlocking,
 * binary updates, creation of versioning, non-versioning and collection documents, versioning
 * toggles, removal, and copy or move to a destination URI. Most operations come as overloads that
 * differ only in how the target is identified, or in whether the load is shaped by a view name or
 * a FetchPlan. Because the package is marked @NonNullApi, every parameter and return not annotated
 * @Nullable is declared non-null, which is what separates each lookup from its NN twin.
 */
package io.jmix.webdav.service;

import io.jmix.core.FetchPlan;
import io.jmix.core.FileRef;
import io.jmix.webdav.annotation.Mutable;
import io.jmix.webdav.dto.Depth;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.merge.MergePolicy;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import org.springframework.lang.Nullable;

public interface WebdavDocumentsManagementService {

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

    /**
     * The String overload takes the fetch shape as a view name and the FetchPlan overload passes a
     * plan directly; otherwise both match the one-argument lookup.
     */
    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID webdavDocumentVersionId, String viewName);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersionId(UUID webdavDocumentVersionId, FetchPlan fetchPlan);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentId(UUID webdavDocumentId);

    WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID webdavDocumentId);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentId(UUID webdavDocumentId, String viewName);

    WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID webdavDocumentId, String viewName);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentId(UUID webdavDocumentId, FetchPlan fetchPlan);

    WebdavDocument retrieveDocumentByWebdavDocumentIdNN(UUID webdavDocumentId, FetchPlan fetchPlan);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentUri(URI webdavDocumentUri);

    WebdavDocument retrieveDocumentByWebdavDocumentUriNN(URI webdavDocumentUri);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentUri(URI webdavDocumentUri, String viewName);

    WebdavDocument retrieveDocumentByWebdavDocumentUriNN(URI webdavDocumentUri, String viewName);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentUri(URI webdavDocumentUri, FetchPlan fetchPlan);

    WebdavDocument retrieveDocumentByWebdavDocumentUriNN(URI webdavDocumentUri, FetchPlan fetchPlan);

    /**
     * Lookups by a version entity rather than its id, in the same nullable and NN pairs.
     */
    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion);

    WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion webdavDocumentVersion);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, String viewName);

    WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion webdavDocumentVersion, String viewName);

    @Nullable
    WebdavDocument retrieveDocumentByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, FetchPlan fetchPlan);

    WebdavDocument retrieveDocumentByWebdavDocumentVersionNN(WebdavDocumentVersion webdavDocumentVersion, FetchPlan fetchPlan);

    /**
     * Listing methods always take an explicit FetchPlan and return a List rather than a nullable
     * value.
     */
    List<WebdavDocument> retrieveRootDocuments(FetchPlan fetchPlan);

    List<WebdavDocument> retrieveAllChildDocumentsByParentDocument(WebdavDocument parentDocument, FetchPlan fetchPlan);

    List<WebdavDocument> retrieveAllChildDocumentsByParentDocumentURI(URI parentURI, FetchPlan fetchPlan);

    List<WebdavDocument> retrieveAllChildDocumentsByParentPath(String parentPath, FetchPlan fetchPlan);

    /**
     * Adds a recursive flag; the two-argument form above passes no flag, so its depth is left to
     * the implementation.
     */
    List<WebdavDocument> retrieveAllChildDocumentsByParentPath(String parentPath, FetchPlan fetchPlan, boolean recursive);

    /**
     * Each lock target has a form without leaseTimeSeconds and one taking the lease as a long
     * count of seconds; the shorter form leaves the lease to the implementation.
     */
    WebdavDocument lockDocumentByWebdavDocumentId(UUID webdavDocumentId);

    WebdavDocument lockDocumentByWebdavDocumentId(UUID webdavDocumentId, long leaseTimeSeconds);

    WebdavDocument lockDocumentByWebdavDocument(WebdavDocument webdavDocument);

    WebdavDocument lockDocumentByWebdavDocument(WebdavDocument webdavDocument, long leaseTimeSeconds);

    WebdavDocument lockDocumentByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

    WebdavDocument lockDocumentByWebdavDocumentVersionId(UUID webdavDocumentVersionId, long leaseTimeSeconds);

    WebdavDocument lockDocumentByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion);

    WebdavDocument lockDocumentByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, long leaseTimeSeconds);

    /**
     * Unlocking takes no lease argument and, like locking, returns the document.
     */
    WebdavDocument unlockDocumentByWebdavDocumentId(UUID webdavDocumentId);

    WebdavDocument unlockDocumentByWebdavDocument(WebdavDocument webdavDocument);

    WebdavDocument unlockDocumentByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

    WebdavDocument unlockDocumentByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion);

    WebdavDocument updateDocumentByConcreteVersions(@Mutable WebdavDocument document,
                                                    @Mutable List<WebdavDocumentVersion> inputConcreteVersions,
                                                    MergePolicy<WebdavDocumentVersion> mergePolicy);

    /**
     * Binary updates take the new content as a FileRef, with the target given by document id,
     * document entity, version id or version entity.
     */
    WebdavDocument updateDocumentByWebdavDocumentId(UUID webdavDocumentId, FileRef newBinary);

    WebdavDocument updateDocumentByWebdavDocument(@Mutable WebdavDocument webdavDocument, FileRef newBinary);

    WebdavDocument updateDocumentByWebdavDocumentVersionId(UUID webdavDocumentVersionId, FileRef newBinary);

    WebdavDocument updateDocumentByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, FileRef newBinary);

    WebdavDocument createVersioningDocumentByFileRef(FileRef fileRef);

    WebdavDocument createVersioningDocumentByFileRef(FileRef fileRef, @Nullable WebdavDocument parentDocument);

    WebdavDocument createNonVersioningDocumentByFileRef(FileRef fileRef);

    WebdavDocument createNonVersioningDocumentByFileRef(FileRef fileRef, @Nullable WebdavDocument parentDocument);

    WebdavDocument createDocumentCollection(String documentCollectionName, @Nullable WebdavDocument parentDocumentCollection);

    WebdavDocument createDocumentCollectionByUri(URI collectionUri);

    /**
     * Versioning toggles come with no fetch shape, a view name, or a FetchPlan, and return the
     * updated document.
     */
    WebdavDocument updateDocumentVersioning(WebdavDocument webdavDocument, boolean versioning);

    WebdavDocument updateDocumentVersioning(WebdavDocument webdavDocument, boolean versioning, String viewName);

    WebdavDocument updateDocumentVersioning(WebdavDocument webdavDocument, boolean versioning, FetchPlan fetchPlan);

    /**
     * Removal returns nothing, with the target given by id, URI, entity, version id or version
     * entity.
     */
    void removeDocumentByWebdavDocumentId(UUID webdavDocumentId);

    void removeDocumentByWebdavDocumentUri(URI webdavDocumentUri);

    void removeDocumentByWebdavDocument(WebdavDocument webdavDocument);

    void removeDocumentByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

    void removeDocumentByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion);

    /**
     * Delegates to the full overload with replaceExisting set to true and Depth.INFINITY.
     */
    default WebdavDocument copyWebdavDocument(WebdavDocument sourceDocument, URI destinationUri) {
        return copyWebdavDocument(sourceDocument, destinationUri, true, Depth.INFINITY);
    }

    /**
     * The destination is a URI even though the parameter is named destinationPath.
     */
    WebdavDocument copyWebdavDocument(WebdavDocument sourceDocument, URI destinationPath, boolean replaceExisting, Depth depth);

    /**
     * Delegates with replaceExisting set to true; move takes no Depth argument.
     */
    default WebdavDocument moveWebdavDocument(WebdavDocument sourceDocument, URI destinationUri) {
        return moveWebdavDocument(sourceDocument, destinationUri, true);
    }

    WebdavDocument moveWebdavDocument(WebdavDocument sourceDocument, URI destinationPath, boolean replaceExisting);
}
