package io.jmix.webdav.service.impl;

import io.jmix.security.constraint.PolicyStore.Operation;
import io.jmix.webdav.WebdavTestSupport;
import io.jmix.webdav.dto.WebdavLinkContext;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.entity.WebdavLink;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavDocumentNotFoundException;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class WebdavRawLinksManagementServiceImplTest extends WebdavTestSupport {

    static final String BASE = "http://localhost:8080/webdav/links/";

    WebdavDocument document;

    @BeforeEach
    void storeDocument() {
        document = store("/reports", "/reports/plan.docx")[1];
        login("admin", "admin");
    }

    @Test
    void linkIsCreatedOncePerKindAndContext() {
        WebdavLink link = links.createDocumentLink(document);
        assertEquals(link.getId(), links.createDocumentLink(document.getId()).getId());
        assertNotEquals(link.getId(), links.createReadOnlyDocumentLink(document).getId());
        WebdavLink contextLink = links.createDocumentLink(document, new WebdavLinkContext("contract-7"));
        assertNotEquals(link.getId(), contextLink.getId());
        assertEquals(contextLink.getId(), links.retrieveDocumentLinkByDocumentAndContext(document, new WebdavLinkContext("contract-7")).getId());
        assertNull(links.retrieveDocumentLinkByDocumentIdAndContext(document.getId(), new WebdavLinkContext("other")));
        assertEquals(link.getId(), links.retrieveDocumentLinkByDocument(document).getId());

        assertRefused(WebdavDocumentNotFoundException.class, WebdavCause.DOCUMENT_NOT_FOUND,
                () -> links.createDocumentLink(UUID.randomUUID()));
        assertRefused(WebdavDocumentNotFoundException.class, WebdavCause.VERSION_OF_DOCUMENT_NOT_FOUND,
                () -> links.createDocumentVersionLink(UUID.randomUUID()));
    }

    @Test
    void linkUrlsCarryTheLinkAndTheFileName() {
        assertNull(links.retrieveDocumentUrlByDocument(document));
        WebdavLink link = links.createDocumentLink(document);
        WebdavLink readOnly = links.createReadOnlyDocumentLink(document.getId());
        WebdavDocumentVersion version = document.getLastVersion();
        WebdavLink versionLink = links.createDocumentVersionLink(version, new WebdavLinkContext("mail"));

        assertEquals("ms-word:ofe|u|" + BASE + link.getId() + "/plan.docx", links.retrieveDocumentUrlByDocumentId(document.getId()).getUrl());
        assertEquals("ms-word:ofv|u|" + BASE + readOnly.getId() + "/plan.docx", links.retrieveReadOnlyDocumentUrlByDocument(document).getUrl());
        assertEquals("ms-word:ofv|u|" + BASE + versionLink.getId() + "/plan-v1.docx",
                links.retrieveDocumentVersionUrlByVersionAndContext(version, new WebdavLinkContext("mail")).getUrl());
        assertNull(links.retrieveDocumentVersionUrlByVersion(version));

        login("reader", "reader");
        for (String entity : new String[]{"webdav_WebdavDocument", "webdav_WebdavDocumentVersion", "webdav_WebdavLink"}) {
            policyStore.grant("reader", entity, Operation.READ);
        }
        assertEquals("ms-word:ofv|u|" + BASE + link.getId() + "/plan.docx", links.retrieveDocumentUrlByDocument(document).getUrl());
    }

    @Test
    void linksAreRemovedAloneOrWithTheirDocument() {
        WebdavLink link = links.createDocumentLink(document);
        links.createDocumentVersionLink(document.getLastVersion());
        links.removeReadOnlyDocumentLink(document);
        assertEquals(link.getId(), links.retrieveDocumentLinkByDocument(document).getId());
        links.removeDocumentLink(document);
        assertNull(links.retrieveDocumentLinkByDocument(document));

        documents.removeDocumentByWebdavDocument(document);
        assertEquals(0L, jdbc.queryForObject("select count(*) from WEBDAV_LINK", Long.class));
    }
}
