// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.metamodel.model.MetaClass;

import java.util.UUID;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

@Component
public class Metadata {

    public <T> MetaClass<T> getClass(Class<T> javaClass) {
        return new MetaClass<>(javaClass);
    }

    /**
     * A new instance whose {@link JmixGeneratedValue} UUID fields hold new random ids.
     */
    public <T> T create(Class<T> entityClass) {
        T entity = BeanUtils.instantiateClass(entityClass);
        ReflectionUtils.doWithFields(entityClass, field -> {
            ReflectionUtils.makeAccessible(field);
            ReflectionUtils.setField(field, entity, UUID.randomUUID());
        }, field -> field.isAnnotationPresent(JmixGeneratedValue.class) && field.getType() == UUID.class);
        return entity;
    }
}
