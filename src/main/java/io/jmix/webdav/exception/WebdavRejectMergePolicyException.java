/*
 * WebdavException subtype with four delegating constructors and no added state, so its message
 * follows the base format of code, description and parameters.
 */
package io.jmix.webdav.exception;

public class WebdavRejectMergePolicyException extends WebdavException {
    /**
     * A fixed serialization id keeps serialized instances readable after this class is recompiled.
     */
    private static final long serialVersionUID = -470009345534654445L;
    public WebdavRejectMergePolicyException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavRejectMergePolicyException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavRejectMergePolicyException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavRejectMergePolicyException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
