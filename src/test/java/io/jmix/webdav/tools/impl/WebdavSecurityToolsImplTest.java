package io.jmix.webdav.tools.impl;

import io.jmix.security.constraint.PolicyStore.Operation;
import io.jmix.webdav.WebdavTestSupport;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.entity.WebdavLockDescriptor;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavResourceLockedException;
import io.jmix.webdav.exception.WebdavSecurityException;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebdavSecurityToolsImplTest extends WebdavTestSupport {

    static final String DOCUMENT = "webdav_WebdavDocument";
    static final String VERSION = "webdav_WebdavDocumentVersion";

    static Predicate<Object> notUnder(String path) {
        return document -> !((WebdavDocument) document).getResourcePath().startsWith(path);
    }

    static Predicate<Object> not(String path) {
        return document -> !((WebdavDocument) document).getResourcePath().equals(path);
    }


    @Test
    void documentReadByIdFollowsGrantsAndRowConstraints() {
        WebdavDocument[] stored = store("/open", "/secret");
        login("reader", "reader");
        policyStore.grant("reader", DOCUMENT, Operation.READ);
        policyStore.addRowConstraint("reader", DOCUMENT, Operation.READ, notUnder("/secret"));

        assertTrue(securityTools.isUserPermittedToReadDocumentById(stored[0].getId()));
        assertRefused(WebdavSecurityException.class, WebdavCause.READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanReadDocumentById(stored[1].getId()));
        assertTrue(securityTools.isUserPermittedToReadDocument(stored[0]));
        assertRefused(WebdavSecurityException.class, WebdavCause.READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanReadDocument(stored[1]));

        login("stranger", "stranger");
        assertFalse(securityTools.isUserPermittedToReadDocumentById(stored[0].getId()));
        assertFalse(securityTools.isUserPermittedToReadDocument(stored[0]));
    }

    @Test
    void documentWritesNeedTheirGrantsAndConstraints() {
        WebdavDocument document = store("/plan.docx")[0];
        login("clerk", "clerk");
        policyStore.grant("clerk", DOCUMENT, Operation.READ, Operation.UPDATE);
        policyStore.addRowConstraint("clerk", DOCUMENT, Operation.CREATE, notUnder("/plan"));
        policyStore.addRowConstraint("clerk", DOCUMENT, Operation.DELETE, notUnder("/plan"));

        assertRefused(WebdavSecurityException.class, WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanGetPossibleUpdateDocument(document));
        assertRefused(WebdavSecurityException.class, WebdavCause.CREATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanCreateDocument(document));
        assertRefused(WebdavSecurityException.class, WebdavCause.DELETE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanDeleteDocument(document));
        assertRefused(WebdavSecurityException.class, WebdavCause.LOCK_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanGetPossibleLockDocument(document));

        policyStore.grant("clerk", VERSION, Operation.CREATE);
        policyStore.grant("clerk", "webdav_WebdavLockDescriptor", Operation.CREATE, Operation.UPDATE, Operation.DELETE);
        WebdavDocumentVersion version = metadata.create(WebdavDocumentVersion.class);
        securityTools.checkUserCanUpdateDocument(document, version);
        WebdavLockDescriptor lock = metadata.create(WebdavLockDescriptor.class);
        securityTools.checkUserCanLockDocument(document, lock);
        securityTools.checkUserCanUnlockDocument(document, lock);

        policyStore.addRowConstraint("clerk", DOCUMENT, Operation.UPDATE, notUnder("/plan"));
        assertFalse(securityTools.isUserPermittedToUpdateDocument(document, version));
        assertFalse(securityTools.isUserPermittedToLockDocument(document, lock));
        assertFalse(securityTools.isUserPermittedToUnlockDocument(document, lock));
    }

    @Test
    void versionsAreReadThroughTheirDocument() {
        WebdavDocument[] stored = store("/open.docx", "/secret.docx");
        login("reader", "reader");
        policyStore.grant("reader", DOCUMENT, Operation.READ);
        policyStore.grant("reader", VERSION, Operation.READ);
        policyStore.addRowConstraint("reader", DOCUMENT, Operation.READ, notUnder("/secret"));
        policyStore.addRowConstraint("reader", VERSION, Operation.CREATE, version -> false);
        policyStore.addRowConstraint("reader", VERSION, Operation.DELETE, version -> false);

        assertTrue(securityTools.isUserPermittedToReadDocumentVersionById(stored[0].getLastVersion().getId()));
        assertRefused(WebdavSecurityException.class, WebdavCause.READ_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanReadDocumentVersionById(stored[1].getLastVersion().getId()));
        assertRefused(WebdavSecurityException.class, WebdavCause.READ_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanReadDocumentVersion(stored[1].getLastVersion()));
        assertRefused(WebdavSecurityException.class, WebdavCause.CREATE_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanCreateDocumentVersion(stored[0].getLastVersion()));
        assertRefused(WebdavSecurityException.class, WebdavCause.DELETE_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER,
                () -> securityTools.checkUserCanDeleteDocumentVersion(stored[0].getLastVersion()));
        assertFalse(securityTools.isUserPermittedToReadDocumentByWebdavDocumentVersion(stored[1].getLastVersion()));
    }

    @Test
    void lockOwnerIsTheLocksCreator() {
        WebdavDocument document = store("/plan.docx")[0];
        login("alice", "editor");
        grantAll("editor");
        WebdavDocument locked = documents.lockDocumentByWebdavDocument(document);
        assertTrue(securityTools.isUserLockOwner(locked));

        login("bob", "editor");
        assertRefused(WebdavResourceLockedException.class, WebdavCause.USER_IS_NOT_LOCK_OWNER,
                () -> securityTools.checkUserIsLockOwner(locked));
    }

    @Test
    void parentCollectionsAreCheckedUpTheWholeChain() {
        WebdavDocument[] stored = store("/a", "/a/b", "/a/b/c.docx");
        login("clerk", "clerk");
        grantAll("clerk");
        assertTrue(securityTools.isUserPermittedToUpdateParentCollectionForDocument(stored[2]));

        policyStore.addRowConstraint("clerk", DOCUMENT, Operation.UPDATE, not("/a/b"));
        assertTrue(securityTools.isUserPermittedToReadParentCollectionForDocument(stored[2]));
        assertFalse(securityTools.isUserPermittedToUpdateParentCollectionForDocument(stored[2]));

        policyStore.addRowConstraint("clerk", DOCUMENT, Operation.READ, not("/a"));
        assertFalse(securityTools.isUserPermittedToReadParentCollectionForDocument(stored[2]));
    }
}
