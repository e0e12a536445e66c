// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.accesscontext;

import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.security.constraint.PolicyStore.Operation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.springframework.context.ApplicationContext;

/**
 * The row constraints of one entity class: an instance is permitted for an operation when every
 * constraint of that operation accepts it.
 */
public class InMemoryCrudEntityContext {

    protected MetaClass<?> entityClass;
    protected Map<Operation, List<Predicate<Object>>> constraints = new EnumMap<>(Operation.class);

    public InMemoryCrudEntityContext(MetaClass<?> entityClass, ApplicationContext applicationContext) {
        this.entityClass = entityClass;
    }

    public MetaClass<?> getEntityClass() {
        return entityClass;
    }

    public void addConstraint(Operation operation, Predicate<Object> constraint) {
        constraints.computeIfAbsent(operation, key -> new ArrayList<>()).add(constraint);
    }

    public boolean isReadPermitted(Object entity) {
        return isPermitted(Operation.READ, entity);
    }

    public boolean isCreatePermitted(Object entity) {
        return isPermitted(Operation.CREATE, entity);
    }

    public boolean isUpdatePermitted(Object entity) {
        return isPermitted(Operation.UPDATE, entity);
    }

    public boolean isDeletePermitted(Object entity) {
        return isPermitted(Operation.DELETE, entity);
    }

    protected boolean isPermitted(Operation operation, Object entity) {
        return constraints.getOrDefault(operation, List.of()).stream().allMatch(constraint -> constraint.test(entity));
    }
}
