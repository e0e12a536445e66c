package io.jmix.webdav.dto;

/**
 * A URL that an office application or a browser opens, such as
 * {@code ms-word:ofe|u|http://localhost:8080/webdav/reports/plan.docx}.
 */
public class WebdavUrl {

    protected String url;

    public WebdavUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
