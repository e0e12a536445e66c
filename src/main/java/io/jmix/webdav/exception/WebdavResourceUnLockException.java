/*
 * Runtime WebdavException subtype with four delegating constructors and no added state; the
 * message text is produced by the base class from the supplied WebdavCause and detail message.
 */
package io.jmix.webdav.exception;

public class WebdavResourceUnLockException extends WebdavException {
    public WebdavResourceUnLockException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavResourceUnLockException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavResourceUnLockException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavResourceUnLockException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
