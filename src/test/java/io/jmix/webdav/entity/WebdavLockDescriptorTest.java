package io.jmix.webdav.entity;

import io.jmix.core.Id;
import io.jmix.core.LoadContext;
import io.jmix.webdav.WebdavTestSupport;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class WebdavLockDescriptorTest extends WebdavTestSupport {

    @Test
    void savedLockReadsBackWithAuditValuesAndGoesWithItsDocument() {
        login("alice", "editor");
        grantAll("editor");
        WebdavDocument document = metadata.create(WebdavDocument.class);
        document.setResourcePath("/plan.docx");
        document = dataManager.save(document);
        WebdavLockDescriptor lock = metadata.create(WebdavLockDescriptor.class);
        lock.setWebdavDocument(document);
        lock.setTimeout(60_000L);
        dataManager.save(lock);

        WebdavLockDescriptor loaded = dataManager.load(Id.of(lock)).one();
        assertEquals(60_000L, loaded.getTimeout());
        assertEquals(document.getId(), loaded.getWebdavDocument().getId());
        assertEquals("alice", loaded.getCreatedBy());
        assertEquals("alice", loaded.getLastModifiedBy());
        assertNotNull(loaded.getCreatedDate());
        assertNotNull(loaded.getLastModifiedDate());
        assertEquals(lock.getId(), dataManager.load(Id.of(document)).one().getWebdavLockDescriptor().getId());

        dataManager.remove(document);
        assertNull(unconstrainedDataManager.load(new LoadContext<>(metadata.getClass(WebdavLockDescriptor.class))
                .setId(lock.getId())));
    }
}
