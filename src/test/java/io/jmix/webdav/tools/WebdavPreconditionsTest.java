package io.jmix.webdav.tools;

import io.jmix.webdav.WebdavTestSupport;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavLockDescriptor;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavDocumentNotFoundException;
import io.jmix.webdav.exception.WebdavInternalServerErrorException;
import io.jmix.webdav.exception.WebdavLockExpiredException;
import io.jmix.webdav.exception.WebdavResourceCorruptedException;
import io.jmix.webdav.exception.WebdavResourceNotLockedException;

import java.net.URI;
import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebdavPreconditionsTest extends WebdavTestSupport {


    static WebdavLockDescriptor lock(long modifiedMillisAgo, long timeout) {
        WebdavLockDescriptor lock = new WebdavLockDescriptor();
        lock.setLastModifiedDate(new Date(System.currentTimeMillis() - modifiedMillisAgo));
        lock.setTimeout(timeout);
        return lock;
    }

    @Test
    void missingDocumentsAndVersionsAreRefusedWithTheirCause() {
        assertRefused(WebdavDocumentNotFoundException.class, WebdavCause.DOCUMENT_NOT_FOUND,
                () -> preconditions.checkDocumentExists(null));
        assertTrue(assertRefused(WebdavDocumentNotFoundException.class, WebdavCause.DOCUMENT_NOT_FOUND,
                () -> preconditions.checkDocumentExists(null, URI.create("/a.docx"))).getMessage().contains("/a.docx"));
        assertRefused(WebdavDocumentNotFoundException.class, WebdavCause.LAST_VERSION_DOESNT_EXIST,
                () -> preconditions.checkLastDocumentVersionExists(null));
        assertRefused(WebdavDocumentNotFoundException.class, WebdavCause.FIRST_VERSION_DOESNT_EXIST,
                () -> preconditions.checkFirstDocumentVersionExists(null));
        assertRefused(WebdavDocumentNotFoundException.class, WebdavCause.VERSION_OF_DOCUMENT_NOT_FOUND,
                () -> preconditions.checkDocumentVersionExists(null));
        assertRefused(WebdavDocumentNotFoundException.class, WebdavCause.REQUEST_FILENAME_NOT_EQUAL_FILENAME_IN_DB,
                () -> preconditions.checkThatFilenameEqualsResourceName("a.docx", "A.docx"));
        assertRefused(WebdavInternalServerErrorException.class, WebdavCause.INCORRECT_METHOD_IS_USED,
                () -> preconditions.checkEntityNonNull(null));
        assertEquals("timeout", assertRefused(WebdavResourceCorruptedException.class,
                WebdavCause.RESOURCE_IS_CORRUPTED, () -> preconditions.checkNotNullArgument(null, "timeout")).getFieldName());
    }

    @Test
    void lockIsHeldUntilLastModificationPlusTimeout() {
        assertFalse(preconditions.isLockExpired(lock(1_000, 60_000)));
        assertTrue(preconditions.isLockExpired(lock(2_000, 1_000)));
        assertRefused(WebdavLockExpiredException.class, WebdavCause.LOCK_EXPIRED,
                () -> preconditions.checkLockIsNotExpired(lock(2_000, 1_000)));

        WebdavDocument document = new WebdavDocument();
        assertRefused(WebdavResourceNotLockedException.class, WebdavCause.RESOURCE_NOT_LOCKED,
                () -> preconditions.checkDocumentIsLocked(document));
        document.setWebdavLockDescriptor(lock(2_000, 1_000));
        assertFalse(preconditions.isDocumentLocked(document));
        document.setWebdavLockDescriptor(lock(1_000, 60_000));
        preconditions.checkDocumentIsLocked(document);
    }

    @Test
    void collectionChecks() {
        WebdavDocument collection = new WebdavDocument();
        collection.setCollection(true);
        preconditions.checkDocumentIsCollection(collection);
        assertThrows(UnsupportedOperationException.class, () -> preconditions.checkDocumentIsNotCollection(collection));
        collection.setCollection(false);
        assertThrows(UnsupportedOperationException.class, () -> preconditions.checkDocumentIsCollection(collection));
    }

    @Test
    void dataIsLoadedOnlyWhenLoaded() {
        WebdavLockDescriptor lock = storeLock();

        preconditions.checkDataIsLoaded(lock, "timeout");
        preconditions.checkDataIsLoaded(null, "webdavDocument");
        assertThrows(IllegalArgumentException.class, () -> preconditions.checkDataIsLoaded(lock, "webdavDocument"));
    }
}
