/*
 * Spring ApplicationEvent holding one WebdavDocument; the constructor hands it to the base class
 * as source and also keeps it for the typed getDocument accessor.
 */
package io.jmix.webdav.event;

import io.jmix.webdav.entity.WebdavDocument;

import org.springframework.context.ApplicationEvent;

public class WebdavDocumentLockedEvent extends ApplicationEvent {
    private final WebdavDocument document;

    public WebdavDocumentLockedEvent(WebdavDocument source) {
        super(source);
        this.document = source;
    }

    public WebdavDocument getDocument() { return document; }
}
