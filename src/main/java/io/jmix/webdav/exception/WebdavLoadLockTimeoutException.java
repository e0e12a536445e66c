/*
 * WebdavException subtype whose constructors only delegate to the base class; it carries the given
 * WebdavCause and an optional message or underlying throwable, and adds no message parameters.
 */
package io.jmix.webdav.exception;

public class WebdavLoadLockTimeoutException extends WebdavException {
    public WebdavLoadLockTimeoutException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavLoadLockTimeoutException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavLoadLockTimeoutException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavLoadLockTimeoutException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
