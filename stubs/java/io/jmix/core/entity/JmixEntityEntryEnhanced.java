// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.entity;

/**
 * Marker of an entity class that was enhanced by hand or by a build step.
 */
public interface JmixEntityEntryEnhanced {
}
