// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.entity;

import io.jmix.core.Entity;
import io.jmix.core.EntityEntry;

public abstract class BaseEntityEntry implements EntityEntry {

    protected Entity source;

    public BaseEntityEntry(Entity source) {
        this.source = source;
    }

    @Override
    public Entity getSource() {
        return source;
    }

    /**
     * The entry keeps no state apart from its source, which stays bound to the new owner.
     */
    @Override
    public void copy(EntityEntry entry) {
    }
}
