/*
 * Unchecked base exception for the WebDAV module that carries a WebdavCause and builds its text
 * from it. getMessage joins the cause's code and description with key-value pairs from
 * additionalMessageParams, which subclasses extend with their own fields.
 */
package io.jmix.webdav.exception;

import io.jmix.core.common.util.ParamsMap;

import java.util.Map;
import java.util.stream.Collectors;

import static java.lang.String.format;

public class WebdavException extends RuntimeException {
    protected WebdavCause webdavCause;

    /**
     * The cause must be non-null, because getMessage and toString dereference it to read its code
     * and description.
     */
    public WebdavException(WebdavCause webdavCause) {
        this.webdavCause = webdavCause;
    }

    public WebdavException(WebdavCause webdavCause, String message) {
        super(message);
        this.webdavCause = webdavCause;
    }

    public WebdavException(WebdavCause webdavCause, Throwable causeEx) {
        super(causeEx);
        this.webdavCause = webdavCause;
    }

    public WebdavException(WebdavCause webdavCause, String message, Throwable causeEx) {
        super(message, causeEx);
        this.webdavCause = webdavCause;
    }

    public WebdavCause getWebdavCause() {
        return webdavCause;
    }

    /**
     * Uses super.getMessage(), the raw detail message, since calling this class's getMessage would
     * recurse endlessly. The raw message is null when the exception has neither message nor cause,
     * and is the cause's toString() when only a cause was given.
     */
    protected Map<String, Object> additionalMessageParams() {
        return ParamsMap.of("className", getClass().getName(), "message", super.getMessage());
    }

    @Override
    public String toString() {
        return getMessage();
    }

    @Override
    public String getMessage() {
        // Pairs are formatted as "key: value" and joined with ", " in the map's iteration order.
        // For example, code 10008 with message "x" gives "10008: Resource have not been found in
        // database (className: ..., message: x)".
        String additionalParams = additionalMessageParams().entrySet().stream()
                .map(en -> format("%s: %s", en.getKey(), en.getValue()))
                .collect(Collectors.joining(", "));

        return format("%s: %s (%s)", webdavCause.getCode(),
                webdavCause.getDescription(),
                additionalParams);
    }
}
