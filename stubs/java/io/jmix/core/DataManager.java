// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import io.jmix.core.accesscontext.InMemoryCrudEntityContext;
import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.security.constraint.PolicyStore;
import io.jmix.security.constraint.SecureOperations;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Loads only what the current user may read: the entity's read permission and the user's row
 * constraints decide; an entity that fails them is not found.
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
    protected boolean isReadPermitted(Object entity) {
        MetaClass<?> metaClass = metadata.getClass(entity.getClass());
        InMemoryCrudEntityContext entityContext = new InMemoryCrudEntityContext(metaClass, applicationContext);
        accessManager.applyRegisteredConstraints(entityContext);
        return secureOperations.isEntityReadPermitted(metaClass, policyStore) && entityContext.isReadPermitted(entity);
    }
}
