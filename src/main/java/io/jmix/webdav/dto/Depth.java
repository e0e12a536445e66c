package io.jmix.webdav.dto;

/**
 * How deep an operation on a collection goes: the collection alone (0), with its direct members
 * (1), or with everything under it.
 */
public enum Depth {
    ZERO,
    ONE,
    INFINITY
}
