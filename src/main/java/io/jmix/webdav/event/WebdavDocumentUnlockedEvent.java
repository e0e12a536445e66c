/*
 * Spring ApplicationEvent for one WebdavDocument, used as the event source and kept in a final
 * field; a null document is rejected by the base EventObject constructor.
 */
package io.jmix.webdav.event;

import io.jmix.webdav.entity.WebdavDocument;

import org.springframework.context.ApplicationEvent;

public class WebdavDocumentUnlockedEvent extends ApplicationEvent {
    private final WebdavDocument document;

    public WebdavDocumentUnlockedEvent(WebdavDocument source) {
        super(source);
        this.document = source;
    }

    public WebdavDocument getDocument() { return document; }
}
