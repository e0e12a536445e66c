package io.jmix.webdav.dto;

/**
 * How an office application opens a URL: for editing or for viewing.
 */
public enum ApplicationProtocolType {
    WRITABLE,
    READ_ONLY
}
