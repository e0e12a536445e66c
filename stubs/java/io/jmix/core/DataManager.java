// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import io.jmix.core.accesscontext.InMemoryCrudEntityContext;
import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.security.constraint.PolicyStore;
import io.jmix.security.constraint.SecureOperations;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Component;

/**
 * Loads only what the current user may read, and saves or removes only what the user may create,
 * update or delete: the entity's permission and the user's row constraints of that operation
 * decide. An entity that fails them is not found when loaded; saving or removing it throws
 * AccessDeniedException and changes nothing.
 */
@Component
public class DataManager extends UnconstrainedDataManager {

    @Autowired
    protected Metadata metadata;
    @Autowired
    protected SecureOperations secureOperations;
    @Autowired
    protected PolicyStore policyStore;
    @Autowired
    protected AccessManager accessManager;
    @Autowired
    protected ApplicationContext applicationContext;

    @Override
    public <E> E save(E entity) {
        MetaClass<?> metaClass = metadata.getClass(entity.getClass());
        InMemoryCrudEntityContext entityContext = constraints(metaClass);
        if (entityStates.isNew(entity)) {
            checkPermitted(secureOperations.isEntityCreatePermitted(metaClass, policyStore)
                    && entityContext.isCreatePermitted(entity), "create", metaClass);
        } else {
            checkPermitted(secureOperations.isEntityUpdatePermitted(metaClass, policyStore)
                    && entityContext.isUpdatePermitted(entity), "update", metaClass);
        }
        return super.save(entity);
    }

    @Override
    public void remove(Object entity) {
        MetaClass<?> metaClass = metadata.getClass(entity.getClass());
        checkPermitted(secureOperations.isEntityDeletePermitted(metaClass, policyStore)
                && constraints(metaClass).isDeletePermitted(entity), "delete", metaClass);
        super.remove(entity);
    }

    @Override
    protected boolean isReadPermitted(Object entity) {
        MetaClass<?> metaClass = metadata.getClass(entity.getClass());
        return secureOperations.isEntityReadPermitted(metaClass, policyStore) && constraints(metaClass).isReadPermitted(entity);
    }

    protected InMemoryCrudEntityContext constraints(MetaClass<?> metaClass) {
        InMemoryCrudEntityContext entityContext = new InMemoryCrudEntityContext(metaClass, applicationContext);
        accessManager.applyRegisteredConstraints(entityContext);
        return entityContext;
    }

    protected void checkPermitted(boolean permitted, String operation, MetaClass<?> metaClass) {
        if (!permitted) {
            throw new AccessDeniedException("The user may not " + operation + " " + metaClass.getName());
        }
    }
}
