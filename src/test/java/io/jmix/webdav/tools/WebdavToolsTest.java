package io.jmix.webdav.tools;

import io.jmix.core.FetchPlan;
import io.jmix.core.FileRef;
import io.jmix.core.FileStorageLocator;
import io.jmix.core.LocalFileStorage;
import io.jmix.webdav.WebdavTestSupport;
import io.jmix.webdav.entity.WebdavLockDescriptor;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavInternalServerErrorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebdavToolsTest extends WebdavTestSupport {

    static final String SHA1_OF_ABC = "a9993e364706816aba3e25717850c26c9cd0d89d";

    String read(FileRef file) throws IOException {
        try (InputStream in = fileStorageLocator.getDefault().openStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void sha1OfBytesAndStreams() {
        assertEquals(SHA1_OF_ABC, tools.calculateSha1Hex("abc".getBytes(StandardCharsets.UTF_8)));
        assertEquals(SHA1_OF_ABC, tools.calculateSha1Hex("abc", text -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
        assertRefused(WebdavInternalServerErrorException.class, WebdavCause.STREAMS_ERROR,
                () -> tools.calculateSha1Hex("abc", text -> { throw new IOException("broken"); }));
    }

    @Test
    void elementsAreInTheDavNamespace() {
        Element element = tools.createElement("prop");
        assertEquals("DAV:", element.getNamespaceURI());
        assertEquals("D:prop", element.getQualifiedName());
        assertEquals("x:y", tools.createElement("y", new Namespace("x", "urn:x")).getQualifiedName());
    }

    @Test
    void entityIsReloadedOnlyWhenItsFetchPlanIsNotLoaded() {
        WebdavLockDescriptor lock = storeLock();
        FetchPlan withDocument = new FetchPlan(List.of("webdavDocument"));

        WebdavLockDescriptor reloaded = tools.reloadEntityIfRequired(lock, withDocument);
        assertNotSame(lock, reloaded);
        assertTrue(entityStates.isLoadedWithFetchPlan(reloaded, withDocument));
        assertSame(reloaded, tools.reloadEntityIfRequired(reloaded, withDocument));
    }

    @Test
    void versionNumberIsEncodedInFileNames() {
        assertEquals("report.tar-v3.gz", tools.encodeFileName("report.tar.gz", 3L));
        assertEquals("notes-v3", tools.encodeFileName("notes", 3L));
        assertEquals("notes", tools.encodeFileName("notes", null));
        assertEquals("report.tar.gz", tools.decodeFileName("report.tar-v3.gz"));
        assertEquals("notes-v3", tools.decodeFileName("notes-v3"));
    }

    @Test
    void storedFilesAreCopied() throws IOException {
        FileRef original = file("plan.docx", "content");
        FileRef copy = tools.createCopyOfFileRef(original);
        assertEquals("plan.docx", copy.getFileName());
        assertNotEquals(original.getPath(), copy.getPath());
        assertEquals("content", read(copy));

        FileRef renamed = tools.createCopyOfFileRefWithNewFilename(original, "copy.docx");
        assertEquals("copy.docx", renamed.getFileName());
        assertEquals("content", read(renamed));

        properties.setFileStorage("fs");
        assertEquals("content", read(tools.createCopyOfFileRef(original)));
        LocalFileStorage archive = new LocalFileStorage(Path.of(System.getProperty("java.io.tmpdir"), "webdav-test-archive")) {
            @Override
            public String getStorageName() {
                return "archive";
            }
        };
        WebdavTools archiveByDefault = new WebdavTools(dataManager, properties,
                new FileStorageLocator(List.of(archive, fileStorageLocator.getDefault())), entityStates);
        assertEquals("content", read(archiveByDefault.createCopyOfFileRefWithNewFilename(original, "copy.docx")));
        assertRefused(WebdavInternalServerErrorException.class, WebdavCause.FILE_STORAGE_EXCEPTION,
                () -> tools.createCopyOfFileRefWithNewFilename(new FileRef("fs", "missing", "a.docx"), "b.docx"));

        properties.setFileStorage("other");
        assertThrows(IllegalArgumentException.class, () -> tools.createCopyOfFileRef(original));
    }

    @Test
    void webdavTypeIsAReferenceToADocument() {
        assertTrue(tools.isWebdavType(metadata.getClass(WebdavLockDescriptor.class).getProperty("webdavDocument")));
        assertFalse(tools.isWebdavType(metadata.getClass(WebdavLockDescriptor.class).getProperty("timeout")));
    }

    @Test
    void datesArePrintedAsRfc1123InUtc() {
        assertEquals("Thu, 1 Jan 1970 01:00:00 GMT", tools.printDateAsRfc(new Date(3_600_000)));
        assertThrows(IllegalArgumentException.class, () -> tools.printDateAsRfc(null));
    }
}
