/*
 * Runtime exception derived from WebdavException with four pass-through constructors; its message
 * comes from the WebdavCause supplied by the thrower, and this class adds nothing to it.
 */
package io.jmix.webdav.exception;

public class WebdavLockExpiredException extends WebdavException {

    public WebdavLockExpiredException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavLockExpiredException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavLockExpiredException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavLockExpiredException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
