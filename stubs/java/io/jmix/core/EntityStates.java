// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.PersistenceUnitUtil;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Answers what is loaded in an entity instance, from JPA's own view of it.
 */
@Component
public class EntityStates {

    protected EntityManagerFactory entityManagerFactory;

    public EntityStates(EntityManagerFactory entityManagerFactory) {
        this.entityManagerFactory = entityManagerFactory;
    }

    public boolean isLoadedWithFetchPlan(Object entity, FetchPlan fetchPlan) {
        return fetchPlan.getProperties().stream().allMatch(path -> isLoaded(entity, path));
    }

    /**
     * IllegalArgumentException naming the properties that are not loaded.
     */
    public void checkLoaded(Object entity, String... properties) {
        List<String> notLoaded = Arrays.stream(properties).filter(property -> !isLoaded(entity, property)).toList();
        if (!notLoaded.isEmpty()) {
            throw new IllegalArgumentException("Properties " + notLoaded + " of " + entity + " are not loaded");
        }
    }

    /**
     * True for an instance that has no stored row.
     */
    public boolean isNew(Object entity) {
        Object id = entityManagerFactory.getPersistenceUnitUtil().getIdentifier(entity);
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            return id == null || entityManager.find(entity.getClass(), id) == null;
        }
    }

    protected boolean isLoaded(Object entity, String path) {
        PersistenceUnitUtil util = entityManagerFactory.getPersistenceUnitUtil();
        int dot = path.indexOf('.');
        String property = dot < 0 ? path : path.substring(0, dot);
        if (!util.isLoaded(entity, property)) {
            return false;
        }
        return dot < 0 || FetchPlan.valuesOf(entity, property).stream()
                .allMatch(value -> isLoaded(value, path.substring(dot + 1)));
    }
}
