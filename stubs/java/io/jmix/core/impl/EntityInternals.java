// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.impl;

import io.jmix.core.Entity;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

/**
 * Shared behaviour of enhanced entities: identity by id, and the hooks their setters and
 * serialization call.
 */
public class EntityInternals {

    /**
     * No listener API is offered by this stand-in, so there is no listener to notify.
     */
    public static void fireListeners(Entity entity, String property, Object prev, Object curr) {
    }

    /**
     * Two entities are equal when they are of the same class and have the same non-null id.
     */
    public static boolean equals(Entity entity, Object other) {
        if (entity == other) {
            return true;
        }
        if (other == null || entity.getClass() != other.getClass()) {
            return false;
        }
        Object id = entity.__getEntityEntry().getEntityId();
        return id != null && Objects.equals(id, ((Entity) other).__getEntityEntry().getEntityId());
    }

    public static int hashCode(Entity entity) {
        Object id = entity.__getEntityEntry().getEntityId();
        return id != null ? id.hashCode() : System.identityHashCode(entity);
    }

    public static String toString(Entity entity) {
        return entity.getClass().getName() + "-" + entity.__getEntityEntry().getEntityId();
    }

    /**
     * The id is a plain serializable field, so nothing has to be prepared before the default
     * serialization.
     */
    public static void beforeWriteObject(Entity entity, ObjectOutputStream out, String idName) {
    }

    public static void beforeReadObject(Entity entity, ObjectInputStream in, String idName) {
    }
}
