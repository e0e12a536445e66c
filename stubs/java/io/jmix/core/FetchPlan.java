// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanWrapperImpl;

/**
 * The property paths ("lastVersion", "lastVersion.webdavDocument") that a load leaves loaded.
 */
public class FetchPlan {

    protected List<String> properties;

    public FetchPlan(List<String> properties) {
        this.properties = properties;
    }

    public List<String> getProperties() {
        return properties;
    }

    /**
     * The entities a property of the entity holds: none, one, or the elements of a collection.
     */
    static Collection<?> valuesOf(Object entity, String property) {
        Object value = new BeanWrapperImpl(entity).getPropertyValue(property);
        if (value instanceof Collection<?> collection) {
            return collection;
        }
        return value == null ? List.of() : List.of(value);
    }
}
