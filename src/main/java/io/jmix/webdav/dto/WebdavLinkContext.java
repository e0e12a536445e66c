package io.jmix.webdav.dto;

/**
 * Where a link is used, such as the record a document is attached to; a document has one link
 * per context.
 */
public class WebdavLinkContext {

    protected String value;

    public WebdavLinkContext(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
