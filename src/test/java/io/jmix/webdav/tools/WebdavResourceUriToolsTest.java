package io.jmix.webdav.tools;

import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavDocumentNotFoundException;
import io.jmix.webdav.exception.WebdavResourceCorruptedException;

import java.net.URI;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Paths, version numbers and error messages.
 */
class WebdavResourceUriToolsTest {

    WebdavResourceUriTools uriTools = new WebdavResourceUriTools();

    @Test
    void pathsAreNormalized() {
        URI withoutSlash = URI.create("/a/b");
        assertEquals(withoutSlash, uriTools.removeTrailingSlashFromURI(URI.create("/a/b/")));
        assertSame(withoutSlash, uriTools.removeTrailingSlashFromURI(withoutSlash));
        assertEquals(URI.create("/a/b/"), uriTools.addTrailingSlashToUri(withoutSlash));
        assertEquals("/a/", uriTools.addTrailingSlashToStringPath("/a"));
        assertEquals("/a%20b/c/\u00e9", uriTools.convertUriToStringParameter(URI.create("/a%20b%2Fc/%C3%A9")));
    }

    @Test
    void versionsAreNumberedFromOne() {
        WebdavNaturalVersionIdGenerator generator = new WebdavNaturalVersionIdGenerator();
        WebdavDocument document = new WebdavDocument();
        assertEquals(1L, generator.getNextNaturalVersionIdByWebdavDocument(document));
        WebdavDocumentVersion last = new WebdavDocumentVersion();
        last.setNaturalVersionId(4L);
        document.setLastVersion(last);
        assertEquals(5L, generator.getNextNaturalVersionIdByWebdavDocument(document));
        assertEquals(5L, generator.getNextNaturalVersionIdByWebdavDocumentVersion(last));
    }

    @Test
    void errorMessagesCarryCodeDescriptionAndParams() {
        assertEquals("10029: Document have not been found or user hasn't required permissions "
                        + "(className: io.jmix.webdav.exception.WebdavDocumentNotFoundException, message: gone)",
                new WebdavDocumentNotFoundException(WebdavCause.DOCUMENT_NOT_FOUND, "gone").getMessage());
        String corrupted = new WebdavResourceCorruptedException(WebdavCause.RESOURCE_IS_CORRUPTED, "timeout").toString();
        assertTrue(corrupted.startsWith("10004: One of properties aren't presented in resource ("), corrupted);
        assertTrue(corrupted.contains("fieldName: timeout"), corrupted);
        assertTrue(corrupted.contains("message: null"), corrupted);
    }
}
