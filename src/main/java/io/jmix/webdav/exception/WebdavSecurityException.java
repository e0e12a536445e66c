/*
 * WebdavException subtype with four constructors that forward to the base class and no extra
 * state, so its message keeps the base code-and-description format with className and message
 * parameters.
 */
package io.jmix.webdav.exception;

public class WebdavSecurityException extends WebdavException {
    /**
     * A fixed serialization id keeps serialized instances compatible when this class is
     * recompiled.
     */
    private static final long serialVersionUID = -473819393734047337L;
    public WebdavSecurityException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavSecurityException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavSecurityException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavSecurityException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
