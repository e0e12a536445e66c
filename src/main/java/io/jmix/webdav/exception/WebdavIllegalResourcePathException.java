/*
 * WebdavException subclass that adds nothing beyond its type; each constructor forwards its
 * arguments unchanged, so code, description and detail message render exactly as the base
 * getMessage formats them.
 */
package io.jmix.webdav.exception;

public class WebdavIllegalResourcePathException extends WebdavException {
    public WebdavIllegalResourcePathException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavIllegalResourcePathException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavIllegalResourcePathException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavIllegalResourcePathException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
