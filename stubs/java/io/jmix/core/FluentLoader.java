// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import io.jmix.core.metamodel.model.MetaClass;

/**
 * Loads one entity by id, with a fetch plan given as such or by name.
 */
public class FluentLoader<E> {

    protected UnconstrainedDataManager dataManager;
    protected FetchPlanRepository fetchPlanRepository;
    protected Id<E> id;
    protected FetchPlan fetchPlan;

    public FluentLoader(UnconstrainedDataManager dataManager, FetchPlanRepository fetchPlanRepository, Id<E> id) {
        this.dataManager = dataManager;
        this.fetchPlanRepository = fetchPlanRepository;
        this.id = id;
    }

    public FluentLoader<E> fetchPlan(FetchPlan fetchPlan) {
        this.fetchPlan = fetchPlan;
        return this;
    }

    public FluentLoader<E> fetchPlan(String fetchPlanName) {
        return fetchPlan(fetchPlanRepository.getFetchPlan(id.getEntityClass(), fetchPlanName));
    }

    /**
     * The entity; IllegalStateException when it is not found.
     */
    public E one() {
        E entity = dataManager.load(new LoadContext<>(new MetaClass<>(id.getEntityClass()))
                .setId(id.getValue())
                .setFetchPlan(fetchPlan));
        if (entity == null) {
            throw new IllegalStateException("Entity not found: " + id);
        }
        return entity;
    }
}
