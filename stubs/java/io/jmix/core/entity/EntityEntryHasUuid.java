// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.entity;

import java.util.UUID;

public interface EntityEntryHasUuid {

    UUID getUuid();

    void setUuid(UUID value);
}
