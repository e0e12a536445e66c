/*
 * WebdavException subtype with no added state: each of its four constructors forwards the cause,
 * message and throwable to the matching base constructor, so only the type separates it in catch
 * blocks.
 */
package io.jmix.webdav.exception;

public class WebdavDocumentNotFoundException extends WebdavException {
    public WebdavDocumentNotFoundException(WebdavCause webdavCause) {
        super(webdavCause);
    }

    public WebdavDocumentNotFoundException(WebdavCause webdavCause, String message) {
        super(webdavCause, message);
    }

    public WebdavDocumentNotFoundException(WebdavCause webdavCause, Throwable causeEx) {
        super(webdavCause, causeEx);
    }

    public WebdavDocumentNotFoundException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
    }
}
