/*
 * Unchecked WebdavException variant with no extra fields; every constructor delegates to the base
 * constructor of the same shape, and the WebdavCause supplies the message's code and description.
 */
package io.jmix.webdav.exception;

public class WebdavInternalServerErrorException extends WebdavException {
    public WebdavInternalServerErrorException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavInternalServerErrorException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavInternalServerErrorException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavInternalServerErrorException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
