// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import io.jmix.core.accesscontext.InMemoryCrudEntityContext;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.security.constraint.PolicyStore;

import org.springframework.stereotype.Component;

@Component
public class AccessManager {

    protected PolicyStore policyStore;
    protected CurrentAuthentication currentAuthentication;

    public AccessManager(PolicyStore policyStore, CurrentAuthentication currentAuthentication) {
        this.policyStore = policyStore;
        this.currentAuthentication = currentAuthentication;
    }

    /**
     * Puts the current user's row constraints of the context's entity into the context.
     */
    public void applyRegisteredConstraints(InMemoryCrudEntityContext context) {
        for (PolicyStore.Operation operation : PolicyStore.Operation.values()) {
            policyStore.getRowConstraints(currentAuthentication.getUser(), context.getEntityClass().getName(), operation)
                    .forEach(constraint -> context.addConstraint(operation, constraint));
        }
    }
}
