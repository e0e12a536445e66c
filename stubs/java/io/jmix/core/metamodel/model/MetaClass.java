// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.metamodel.model;

import jakarta.persistence.Entity;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * An entity class as the framework sees it: its entity name and its properties, read from the
 * JPA annotations of the Java class.
 */
public class MetaClass<T> {

    protected Class<T> javaClass;

    public MetaClass(Class<T> javaClass) {
        this.javaClass = javaClass;
    }

    /**
     * The name given in {@code @Entity(name)}, else the simple class name.
     */
    public String getName() {
        Entity entity = javaClass.getAnnotation(Entity.class);
        return entity != null && !entity.name().isEmpty() ? entity.name() : javaClass.getSimpleName();
    }

    public Class<T> getJavaClass() {
        return javaClass;
    }

    public MetaProperty getProperty(String name) {
        Field field = ReflectionUtils.findField(javaClass, name);
        if (field == null) {
            throw new IllegalArgumentException("Property '" + name + "' not found in " + getName());
        }
        return new MetaProperty(field);
    }
}
