// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.entity;

public interface EntityEntryVersioned {

    Object getVersion();

    void setVersion(Object value);
}
