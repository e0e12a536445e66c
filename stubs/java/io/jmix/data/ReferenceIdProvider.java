// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.data;

import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.PersistenceUnitUtil;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.stereotype.Component;

@Component
public class ReferenceIdProvider {

    protected EntityManagerFactory entityManagerFactory;

    public ReferenceIdProvider(EntityManagerFactory entityManagerFactory) {
        this.entityManagerFactory = entityManagerFactory;
    }

    /**
     * Whether the reference is loaded and, when it is, the id of the entity it points at (null for
     * no entity).
     */
    public RefId getReferenceId(Object entity, String property) {
        PersistenceUnitUtil util = entityManagerFactory.getPersistenceUnitUtil();
        if (!util.isLoaded(entity, property)) {
            return new RefId(false, null);
        }
        Object reference = new BeanWrapperImpl(entity).getPropertyValue(property);
        return new RefId(true, reference == null ? null : util.getIdentifier(reference));
    }

    public static class RefId {

        protected boolean loaded;
        protected Object value;

        public RefId(boolean loaded, Object value) {
            this.loaded = loaded;
            this.value = value;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public Object getValue() {
            return value;
        }
    }
}
