// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * The identity of an entity: its class and the value of its {@code @Id} field.
 */
public class Id<E> {

    protected Class<E> entityClass;
    protected Object value;

    protected Id(Class<E> entityClass, Object value) {
        this.entityClass = entityClass;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <E> Id<E> of(E entity) {
        Class<E> entityClass = (Class<E>) entity.getClass();
        Field[] idField = new Field[1];
        ReflectionUtils.doWithFields(entityClass, field -> idField[0] = field,
                field -> field.isAnnotationPresent(jakarta.persistence.Id.class));
        if (idField[0] == null) {
            throw new IllegalArgumentException(entityClass.getName() + " has no id");
        }
        ReflectionUtils.makeAccessible(idField[0]);
        return new Id<>(entityClass, ReflectionUtils.getField(idField[0], entity));
    }

    public Class<E> getEntityClass() {
        return entityClass;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return entityClass.getSimpleName() + "-" + value;
    }
}
