// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.security.constraint;

import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.security.constraint.PolicyStore.Operation;

import org.springframework.stereotype.Component;

/**
 * Whether the current user's roles permit an operation on an entity class.
 */
@Component
public class SecureOperations {

    protected CurrentAuthentication currentAuthentication;

    public SecureOperations(CurrentAuthentication currentAuthentication) {
        this.currentAuthentication = currentAuthentication;
    }

    public boolean isEntityReadPermitted(MetaClass<?> metaClass, PolicyStore policyStore) {
        return policyStore.isPermitted(currentAuthentication.getUser(), metaClass.getName(), Operation.READ);
    }

    public boolean isEntityCreatePermitted(MetaClass<?> metaClass, PolicyStore policyStore) {
        return policyStore.isPermitted(currentAuthentication.getUser(), metaClass.getName(), Operation.CREATE);
    }

    public boolean isEntityUpdatePermitted(MetaClass<?> metaClass, PolicyStore policyStore) {
        return policyStore.isPermitted(currentAuthentication.getUser(), metaClass.getName(), Operation.UPDATE);
    }

    public boolean isEntityDeletePermitted(MetaClass<?> metaClass, PolicyStore policyStore) {
        return policyStore.isPermitted(currentAuthentication.getUser(), metaClass.getName(), Operation.DELETE);
    }
}
