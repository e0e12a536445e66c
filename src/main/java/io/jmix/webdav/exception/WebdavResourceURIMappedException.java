/*
 * Subclass of WebdavException that adds no fields or behaviour; each constructor hands its cause,
 * message and throwable to the base constructor of the same signature, and the type alone
 * distinguishes it.
 */
package io.jmix.webdav.exception;

public class WebdavResourceURIMappedException extends WebdavException {
    public WebdavResourceURIMappedException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavResourceURIMappedException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavResourceURIMappedException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavResourceURIMappedException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
