/*
 * WebdavException subtype that only adds a distinct type for catch clauses; its constructors
 * forward cause, message and throwable to the base class, whose getMessage formats the final text.
 */
package io.jmix.webdav.exception;

public class WebdavParentDocumentCollectionNotFoundException extends WebdavException {
    public WebdavParentDocumentCollectionNotFoundException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavParentDocumentCollectionNotFoundException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavParentDocumentCollectionNotFoundException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavParentDocumentCollectionNotFoundException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
