package io.jmix.webdav.service.impl;

import io.jmix.security.constraint.PolicyStore.Operation;
import io.jmix.webdav.WebdavTestSupport;
import io.jmix.webdav.dto.Depth;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.event.WebdavDocumentCreatedEvent;
import io.jmix.webdav.event.WebdavDocumentLockedEvent;
import io.jmix.webdav.event.WebdavDocumentUnlockedEvent;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavDocumentNotFoundException;
import io.jmix.webdav.exception.WebdavParentDocumentCollectionNotFoundException;
import io.jmix.webdav.exception.WebdavRejectMergePolicyException;
import io.jmix.webdav.exception.WebdavResourceLockedException;
import io.jmix.webdav.exception.WebdavResourceNotLockedException;
import io.jmix.webdav.exception.WebdavResourceURIMappedException;
import io.jmix.webdav.exception.WebdavSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.access.AccessDeniedException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebdavDocumentsManagementServiceImplTest extends WebdavTestSupport {

    @BeforeEach
    void loginAsEditor() {
        login("alice", "editor");
        grantAll("editor");
    }


    WebdavDocument find(String path) {
        return documents.retrieveDocumentByWebdavDocumentUri(URI.create(path));
    }

    List<String> paths(List<WebdavDocument> documents) {
        return documents.stream().map(WebdavDocument::getResourcePath).sorted().toList();
    }

    String content(WebdavDocument document) throws IOException {
        try (InputStream in = fileStorageLocator.getDefault().openStream(document.getLastVersion().getFileReference())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    long count(String table) {
        return jdbc.queryForObject("select count(*) from " + table, Long.class);
    }

    @Test
    void documentsAndCollectionsAreCreated() {
        WebdavDocument reports = documents.createDocumentCollection("my reports", null);
        WebdavDocument plan = documents.createVersioningDocumentByFileRef(file("plan.docx", "v1"), reports);
        WebdavDocument notes = documents.createNonVersioningDocumentByFileRef(file("notes.txt", "n"));

        assertEquals("/my%20reports/plan.docx", plan.getResourcePath());
        assertEquals(reports.getId(), plan.getParent().getId());
        assertTrue(plan.getVersioning());
        assertFalse(notes.getVersioning());
        assertEquals(1L, plan.getLastVersion().getNaturalVersionId());
        assertEquals("plan.docx", plan.getLastVersion().getFileReference().getFileName());
        assertEquals(List.of(reports.getId(), plan.getId(), notes.getId()), EVENTS.stream()
                .map(event -> ((WebdavDocumentCreatedEvent) event).getDocument().getId()).toList());
        assertEquals("/my%20reports/2025", documents.createDocumentCollectionByUri(URI.create("/my%20reports/2025/")).getResourcePath());

        assertRefused(WebdavResourceURIMappedException.class, WebdavCause.DOCUMENT_ALREADY_EXISTS,
                () -> documents.createVersioningDocumentByFileRef(file("plan.docx", "again"), reports));
        assertRefused(WebdavResourceURIMappedException.class, WebdavCause.DOCUMENT_COLLECTION_ALREADY_EXISTS,
                () -> documents.createDocumentCollectionByUri(URI.create("/my%20reports")));
        assertRefused(WebdavParentDocumentCollectionNotFoundException.class, WebdavCause.DOCUMENT_COLLECTION_DOESNT_EXIST,
                () -> documents.createDocumentCollectionByUri(URI.create("/missing/sub")));
        assertThrows(UnsupportedOperationException.class, () -> documents.createDocumentCollection("sub", plan));
    }

    @Test
    void documentsAreRetrievedByPathVersionAndParent() {
        WebdavDocument[] stored = store("/a b", "/a b/c", "/a b/c/d.docx", "/e.docx");
        login("alice", "editor");

        assertEquals(stored[0].getId(), find("/a%20b/").getId());
        assertEquals(stored[0].getId(), find("/a%20b").getId());
        assertEquals(stored[2].getId(), documents.retrieveDocumentByWebdavDocumentVersionId(stored[2].getLastVersion().getId()).getId());
        assertEquals(List.of("/a%20b", "/e.docx"), paths(documents.retrieveRootDocuments(null)));
        assertEquals(List.of("/a%20b/c"), paths(documents.retrieveAllChildDocumentsByParentDocumentURI(URI.create("/a%20b"), null)));
        assertEquals(List.of("/a%20b/c", "/a%20b/c/d.docx"), paths(documents.retrieveAllChildDocumentsByParentPath("/a b", null, true)));
        assertNull(find("/missing"));
        assertRefused(WebdavDocumentNotFoundException.class, WebdavCause.DOCUMENT_NOT_FOUND,
                () -> documents.retrieveDocumentByWebdavDocumentIdNN(UUID.randomUUID()));

        policyStore.addRowConstraint("editor", "webdav_WebdavDocument", Operation.READ,
                document -> !((WebdavDocument) document).getResourcePath().endsWith(".docx"));
        assertNull(documents.retrieveDocumentByWebdavDocumentId(stored[3].getId(), "webdavDocument-with-parent"));
        assertEquals(List.of("/a%20b/c"), paths(documents.retrieveAllChildDocumentsByParentPath("/a b", null, true)));
    }

    @Test
    void documentIsLockedRenewedAndUnlockedByItsOwnerOnly() throws InterruptedException {
        WebdavDocument document = store("/plan.docx")[0];
        login("alice", "editor");
        WebdavDocument locked = documents.lockDocumentByWebdavDocument(document, 60);
        assertEquals(60_000L, locked.getWebdavLockDescriptor().getTimeout());
        assertEquals("alice", locked.getWebdavLockDescriptor().getCreatedBy());
        WebdavDocument renewed = documents.lockDocumentByWebdavDocumentId(document.getId());
        assertEquals(3_600_000L, renewed.getWebdavLockDescriptor().getTimeout());
        assertEquals(locked.getWebdavLockDescriptor().getId(), renewed.getWebdavLockDescriptor().getId());

        login("bob", "editor");
        assertRefused(WebdavResourceLockedException.class, WebdavCause.RESOURCE_IS_LOCKED_BEFORE,
                () -> documents.lockDocumentByWebdavDocument(document));
        assertRefused(WebdavResourceLockedException.class, WebdavCause.USER_IS_NOT_LOCK_OWNER,
                () -> documents.unlockDocumentByWebdavDocument(document));

        login("alice", "editor");
        assertNull(documents.unlockDocumentByWebdavDocumentVersion(locked.getLastVersion()).getWebdavLockDescriptor());
        assertRefused(WebdavResourceNotLockedException.class, WebdavCause.RESOURCE_NOT_LOCKED,
                () -> documents.unlockDocumentByWebdavDocument(document));
        assertEquals(List.of(WebdavDocumentLockedEvent.class, WebdavDocumentLockedEvent.class, WebdavDocumentUnlockedEvent.class),
                EVENTS.stream().map(Object::getClass).toList());

        documents.lockDocumentByWebdavDocument(document, 0);
        Thread.sleep(5);
        login("bob", "editor");
        assertEquals("bob", documents.lockDocumentByWebdavDocument(document).getWebdavLockDescriptor().getCreatedBy());
    }

    @Test
    void updateAddsOrReplacesTheLastVersion() throws IOException {
        WebdavDocument versioned = documents.createVersioningDocumentByFileRef(file("a.docx", "1"));
        WebdavDocument plain = documents.createNonVersioningDocumentByFileRef(file("b.docx", "1"));

        WebdavDocument updated = documents.updateDocumentByWebdavDocument(versioned, file("a.docx", "2"));
        assertEquals(2L, updated.getLastVersion().getNaturalVersionId());
        assertEquals(updated.getLastVersion().getId(), versioned.getLastVersion().getId());
        assertEquals("2", content(updated));

        WebdavDocument replaced = documents.updateDocumentByWebdavDocumentId(plain.getId(), file("b.docx", "2"));
        assertEquals(plain.getLastVersion().getId(), replaced.getLastVersion().getId());
        assertEquals(1L, replaced.getLastVersion().getNaturalVersionId());
        assertEquals("2", content(replaced));

        assertThrows(UnsupportedOperationException.class,
                () -> documents.updateDocumentByWebdavDocument(documents.createDocumentCollection("c", null), file("c", "")));
        login("bob", "editor");
        documents.lockDocumentByWebdavDocument(plain);
        login("alice", "editor");
        assertRefused(WebdavResourceLockedException.class, WebdavCause.RESOURCE_IS_LOCKED_BEFORE,
                () -> documents.updateDocumentByWebdavDocumentVersion(replaced.getLastVersion(), file("b.docx", "3")));
    }

    @Test
    void concreteVersionsAreAddedAsThePolicySays() {
        WebdavDocument document = documents.createVersioningDocumentByFileRef(file("a.docx", "1"));
        WebdavDocumentVersion second = metadata.create(WebdavDocumentVersion.class);
        second.setFileReference(file("a.docx", "2"));
        WebdavDocumentVersion third = metadata.create(WebdavDocumentVersion.class);
        third.setFileReference(file("a.docx", "3"));

        WebdavDocument updated = documents.updateDocumentByConcreteVersions(document, List.of(second, third),
                (stored, input) -> {
                    assertEquals(1, stored.size());
                    return input;
                });
        assertEquals(3L, updated.getLastVersion().getNaturalVersionId());
        assertEquals(third.getId(), document.getLastVersion().getId());
        assertEquals(2L, second.getNaturalVersionId());
        assertEquals(document.getId(), second.getWebdavDocument().getId());

        assertRefused(WebdavRejectMergePolicyException.class, WebdavCause.WEBDAV_REJECT_MERGE_POLICY,
                () -> documents.updateDocumentByConcreteVersions(document, List.of(), (stored, input) -> {
                    throw new WebdavRejectMergePolicyException(WebdavCause.WEBDAV_REJECT_MERGE_POLICY);
                }));
        assertEquals(3L, count("WEBDAV_DOCUMENT_VERSION"));
    }

    @Test
    void versioningIsSwitched() {
        WebdavDocument document = documents.createVersioningDocumentByFileRef(file("a.docx", "1"));
        assertFalse(documents.updateDocumentVersioning(document, false, "webdavDocument-with-parent").getVersioning());
        assertFalse(find("/a.docx").getVersioning());
    }

    @Test
    void lockedCollectionIsRemovedWithItsContent() {
        WebdavDocument[] stored = store("/c", "/c/d", "/c/d/e.docx", "/f.docx");
        login("alice", "editor");
        documents.lockDocumentByWebdavDocument(stored[2]);
        documents.removeDocumentByWebdavDocumentUri(URI.create("/c/"));

        assertEquals(List.of("/f.docx"), paths(documents.retrieveRootDocuments(null)));
        assertEquals(1L, count("WEBDAV_DOCUMENT"));
        assertEquals(1L, count("WEBDAV_DOCUMENT_VERSION"));
        assertEquals(0L, count("WEBDAV_LOCK_DESCRIPTOR"));
    }

    @Test
    void documentsAreCopiedAsDeepAsAsked() throws IOException {
        WebdavDocument[] stored = store("/src", "/src/sub", "/src/sub/f.docx", "/src/g.docx", "/dst");
        login("alice", "editor");

        documents.copyWebdavDocument(stored[0], URI.create("/dst/zero"), false, Depth.ZERO);
        documents.copyWebdavDocument(stored[0], URI.create("/dst/one"), false, Depth.ONE);
        documents.copyWebdavDocument(stored[0], URI.create("/dst/all"));
        assertEquals(List.of("/dst/all", "/dst/all/g.docx", "/dst/all/sub", "/dst/all/sub/f.docx", "/dst/one",
                        "/dst/one/g.docx", "/dst/one/sub", "/dst/zero"),
                paths(documents.retrieveAllChildDocumentsByParentPath("/dst", null, true)));

        WebdavDocument copy = find("/dst/all/g.docx");
        assertEquals("g.docx", copy.getLastVersion().getFileReference().getFileName());
        assertEquals("/src/g.docx", content(copy));
        assertTrue(copy.getVersioning());

        assertRefused(WebdavResourceURIMappedException.class, WebdavCause.DOCUMENT_ALREADY_EXISTS,
                () -> documents.copyWebdavDocument(stored[3], URI.create("/src/sub/f.docx"), false, Depth.INFINITY));
        WebdavDocument replacement = documents.copyWebdavDocument(stored[3], URI.create("/src/sub/f.docx"), true, Depth.INFINITY);
        assertNotEquals(stored[2].getId(), replacement.getId());
        assertEquals("f.docx", replacement.getLastVersion().getFileReference().getFileName());
        assertEquals("/src/g.docx", content(replacement));
    }

    @Test
    void collectionIsMovedWithItsContent() {
        WebdavDocument[] stored = store("/m", "/m/x", "/m/x/y.docx", "/n", "/n/taken");
        login("alice", "editor");

        assertRefused(WebdavResourceURIMappedException.class, WebdavCause.DOCUMENT_COLLECTION_ALREADY_EXISTS,
                () -> documents.moveWebdavDocument(stored[0], URI.create("/n/taken"), false));
        WebdavDocument moved = documents.moveWebdavDocument(stored[0], URI.create("/n/taken"));

        assertEquals(stored[0].getId(), moved.getId());
        assertEquals(stored[3].getId(), moved.getParent().getId());
        assertEquals(List.of("/n/taken", "/n/taken/x", "/n/taken/x/y.docx"),
                paths(documents.retrieveAllChildDocumentsByParentPath("/n", null, true)));
        assertEquals(stored[1].getId(), find("/n/taken/x/y.docx").getParent().getId());
        assertNull(find("/m"));
    }

    @Test
    void writesInACollectionNeedUpdateOnIt() {
        WebdavDocument[] stored = store("/shared", "/shared/a.docx");
        login("alice", "editor");
        policyStore.addRowConstraint("editor", "webdav_WebdavDocument", Operation.UPDATE,
                document -> !((WebdavDocument) document).getResourcePath().equals("/shared"));

        assertRefused(WebdavSecurityException.class, WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> documents.createNonVersioningDocumentByFileRef(file("b.docx", ""), stored[0]));
        assertRefused(WebdavSecurityException.class, WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> documents.moveWebdavDocument(stored[1], URI.create("/a.docx")));
        assertRefused(WebdavSecurityException.class, WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> documents.copyWebdavDocument(stored[1], URI.create("/shared/c.docx")));
        policyStore.addRowConstraint("editor", "webdav_WebdavDocument", Operation.DELETE, document -> false);
        assertRefused(WebdavSecurityException.class, WebdavCause.DELETE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> documents.removeDocumentByWebdavDocument(stored[1]));
    }

    @Test
    void readOnlyUserIsRefusedCreateAndRemove() {
        WebdavDocument document = store("/plan.docx")[0];
        login("reader", "reader");
        for (String entity : new String[]{"webdav_WebdavDocument", "webdav_WebdavDocumentVersion",
                "webdav_WebdavLockDescriptor", "webdav_WebdavLink"}) {
            policyStore.grant("reader", entity, Operation.READ);
        }

        assertEquals("The user may not create webdav_WebdavDocument", assertThrows(AccessDeniedException.class,
                () -> documents.createDocumentCollection("mine", null)).getMessage());
        assertEquals("The user may not delete webdav_WebdavDocument", assertThrows(AccessDeniedException.class,
                () -> documents.removeDocumentByWebdavDocument(document)).getMessage());
        assertEquals(document.getId(), find("/plan.docx").getId());
        assertEquals(1, count("WEBDAV_DOCUMENT"));
        assertEquals(1, count("WEBDAV_DOCUMENT_VERSION"));
    }
}
