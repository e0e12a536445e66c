// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

public enum DeletePolicy {
    /**
     * The referring entities are removed with the referenced one.
     */
    CASCADE
}
