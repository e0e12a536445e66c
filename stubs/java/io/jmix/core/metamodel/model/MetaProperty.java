// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.metamodel.model;

import jakarta.persistence.Entity;

import java.lang.reflect.Field;

public class MetaProperty {

    protected Field field;

    public MetaProperty(Field field) {
        this.field = field;
    }

    public Class<?> getJavaType() {
        return field.getType();
    }

    public Range getRange() {
        return new Range(field.getType());
    }

    /**
     * What a property holds: a reference to an entity class, or a plain value.
     */
    public static class Range {

        protected Class<?> type;

        public Range(Class<?> type) {
            this.type = type;
        }

        public boolean isClass() {
            return type.isAnnotationPresent(Entity.class);
        }

        public MetaClass<?> asClass() {
            if (!isClass()) {
                throw new IllegalStateException(type.getName() + " is not an entity class");
            }
            return new MetaClass<>(type);
        }
    }
}
