/*
 * WebdavException variant with pass-through constructors only; callers choose the WebdavCause, and
 * the base getMessage turns it into the code and description text without any extra parameters
 * from this class.
 */
package io.jmix.webdav.exception;

public class WebdavResourceNotLockedException extends WebdavException {
    public WebdavResourceNotLockedException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavResourceNotLockedException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavResourceNotLockedException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavResourceNotLockedException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
