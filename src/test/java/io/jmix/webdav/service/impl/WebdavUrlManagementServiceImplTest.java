package io.jmix.webdav.service.impl;

import io.jmix.security.constraint.PolicyStore.Operation;
import io.jmix.webdav.WebdavTestSupport;
import io.jmix.webdav.dto.ApplicationProtocolType;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class WebdavUrlManagementServiceImplTest extends WebdavTestSupport {

    static final String BASE = "http://localhost:8080/webdav";

    WebdavDocument document;
    WebdavDocumentVersion first;

    @BeforeEach
    void storeDocumentWithTwoVersions() {
        document = store("/reports", "/reports/plan.docx")[1];
        first = document.getLastVersion();
        login("admin", "admin");
        document = documents.updateDocumentByWebdavDocument(document, file("plan.docx", "second"));
    }

    @Test
    void documentUrlIsWritableForAUserWhoMayUpdate() {
        String writable = "ms-word:ofe|u|" + BASE + "/reports/plan.docx";
        assertEquals(writable, urls.retrieveDocumentUrlByWebdavDocumentId(document.getId()).getUrl());
        assertEquals(writable, urls.retrieveDocumentUrlByWebdavDocument(document).getUrl());
        assertEquals(writable, urls.retrieveDocumentUrlByWebdavDocumentVersion(first).getUrl());

        login("reader", "reader");
        policyStore.grant("reader", "webdav_WebdavDocument", Operation.READ);
        policyStore.grant("reader", "webdav_WebdavDocumentVersion", Operation.READ);
        assertEquals("ms-word:ofv|u|" + BASE + "/reports/plan.docx",
                urls.retrieveDocumentUrlByWebdavDocumentVersionId(first.getId()).getUrl());
        assertNull(urls.retrieveDocumentUrlByWebdavDocumentId(UUID.randomUUID()));
    }

    @Test
    void versionUrlsAreReadOnlyAndNumbered() {
        String readOnly = "ms-word:ofv|u|" + BASE + "/reports/plan-v";
        assertEquals(readOnly + "1.docx", urls.retrieveConcreteVersionUrlByWebdavDocumentVersionId(first.getId()).getUrl());
        assertEquals(readOnly + "1.docx", urls.retrieveConcreteVersionUrlByWebdavDocumentAndNaturalVersion(document, 1L).getUrl());
        assertEquals(readOnly + "2.docx", urls.retrieveConcreteVersionUrlByWebdavDocumentIdAndNaturalVersion(document.getId(), 2L).getUrl());
        assertEquals(readOnly + "2.docx", urls.retrieveLastVersionUrlByWebdavDocument(document).getUrl());
        assertEquals(readOnly + "2.docx", urls.retrieveLastVersionUrlByWebdavDocumentVersionId(first.getId()).getUrl());
        assertNull(urls.retrieveConcreteVersionUrlByWebdavDocumentIdAndNaturalVersion(document.getId(), 3L));
    }

    @Test
    void applicationIsResolvedByExtensionAndProtocol() {
        assertEquals("word", urls.resolveEffectiveApplication(first, ApplicationProtocolType.READ_ONLY).getName());
        WebdavDocumentVersion sheet = documents.createVersioningDocumentByFileRef(file("data.XLSX", "")).getLastVersion();
        assertEquals("excel", urls.resolveEffectiveApplication(sheet, ApplicationProtocolType.WRITABLE).getName());
        assertEquals("download", urls.resolveEffectiveApplication(sheet, ApplicationProtocolType.READ_ONLY).getName());
        WebdavDocumentVersion text = documents.createVersioningDocumentByFileRef(file("notes.txt", "")).getLastVersion();
        assertEquals("download", urls.resolveEffectiveApplication(text, ApplicationProtocolType.WRITABLE).getName());
        assertEquals(BASE + "/notes-v1.txt", urls.retrieveLastVersionUrlByWebdavDocument(text.getWebdavDocument()).getUrl());
    }
}
