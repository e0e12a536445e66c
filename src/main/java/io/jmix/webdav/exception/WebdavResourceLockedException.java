/*
 * Unchecked WebdavException subtype whose four constructors simply forward to the base class; it
 * holds no state of its own, so its message is the standard code, description and parameters.
 */
package io.jmix.webdav.exception;

public class WebdavResourceLockedException extends WebdavException {
    public WebdavResourceLockedException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavResourceLockedException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavResourceLockedException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavResourceLockedException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
