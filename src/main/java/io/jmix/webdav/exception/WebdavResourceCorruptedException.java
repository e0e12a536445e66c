/*
 * WebdavException subtype that also records a field name. Every constructor stores fieldName after
 * delegating to the base class. The overridden additionalMessageParams adds that name to the pairs
 * shown by getMessage.
 */
package io.jmix.webdav.exception;

import java.util.HashMap;
import java.util.Map;

public class WebdavResourceCorruptedException extends WebdavException {

    protected String fieldName;

    public WebdavResourceCorruptedException(WebdavCause webdavCause, String fieldName) {
        super(webdavCause);
        this.fieldName = fieldName;
    }

    public WebdavResourceCorruptedException(WebdavCause webdavCause, String fieldName, String message) {
        super(webdavCause, message);
        this.fieldName = fieldName;
    }

    public WebdavResourceCorruptedException(WebdavCause webdavCause, String fieldName, Throwable causeEx) {
        super(webdavCause, causeEx);
        this.fieldName = fieldName;
    }

    public WebdavResourceCorruptedException(WebdavCause webdavCause, String fieldName, String message, Throwable causeEx) {
        super(webdavCause, message, causeEx);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    protected Map<String, Object> additionalMessageParams() {
        // Copies the base entries into a new HashMap before adding fieldName, so the base map is
        // left unchanged. HashMap iteration order sets the order of pairs in the message, and a
        // null fieldName prints as "fieldName: null".
        HashMap<String, Object> res = new HashMap<>(super.additionalMessageParams());
        res.put("fieldName", fieldName);
        return res;
    }
}
