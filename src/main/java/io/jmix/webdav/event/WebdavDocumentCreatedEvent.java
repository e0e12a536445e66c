/*
 * Spring ApplicationEvent wrapping one WebdavDocument, which is both the event source and a typed
 * field, so listeners read it from getDocument without casting.
 */
package io.jmix.webdav.event;

import io.jmix.webdav.entity.WebdavDocument;

import org.springframework.context.ApplicationEvent;

public class WebdavDocumentCreatedEvent extends ApplicationEvent {
    private final WebdavDocument document;

    public WebdavDocumentCreatedEvent(WebdavDocument source) {
        super(source);
        this.document = source;
    }

    public WebdavDocument getDocument() { return document; }
}
