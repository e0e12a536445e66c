// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

/**
 * Gives the framework access to an entity's id without knowing its class.
 */
public interface EntityEntry {

    Entity getSource();

    Object getEntityId();

    void setEntityId(Object id);

    Object getGeneratedIdOrNull();

    void setGeneratedId(Object id);

    void copy(EntityEntry entry);
}
