package io.jmix.webdav.merge;

import java.util.List;

/**
 * Decides which of the input versions are added to a document.
 *
 * @param <T> version type
 */
@FunctionalInterface
public interface MergePolicy<T> {

    /**
     * @param storedVersions the document's stored versions, oldest first
     * @param inputVersions  the versions handed in
     * @return the versions to add, in order; a policy may refuse with
     * {@link io.jmix.webdav.exception.WebdavRejectMergePolicyException}
     */
    List<T> merge(List<T> storedVersions, List<T> inputVersions);
}
