/*
 * Subtype of WebdavException whose four constructors pass straight through to the base ones; the
 * message is still built from the WebdavCause, and catching this type separates it from its
 * sibling exceptions.
 */
package io.jmix.webdav.exception;

public class WebdavIllegalRequestException extends WebdavException {
    public WebdavIllegalRequestException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavIllegalRequestException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavIllegalRequestException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavIllegalRequestException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
