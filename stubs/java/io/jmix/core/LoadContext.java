// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import io.jmix.core.metamodel.model.MetaClass;

import java.util.HashMap;
import java.util.Map;

/**
 * What to load: one entity by id, or the entities a JPQL query selects, optionally with a fetch
 * plan.
 */
public class LoadContext<E> {

    protected MetaClass<E> metaClass;
    protected Object id;
    protected Query query;
    protected FetchPlan fetchPlan;

    public LoadContext(MetaClass<E> metaClass) {
        this.metaClass = metaClass;
    }

    public MetaClass<E> getEntityMetaClass() {
        return metaClass;
    }

    public Object getId() {
        return id;
    }

    public LoadContext<E> setId(Object id) {
        this.id = id;
        return this;
    }

    public Query getQuery() {
        return query;
    }

    public LoadContext<E> setQuery(Query query) {
        this.query = query;
        return this;
    }

    public FetchPlan getFetchPlan() {
        return fetchPlan;
    }

    public LoadContext<E> setFetchPlan(FetchPlan fetchPlan) {
        this.fetchPlan = fetchPlan;
        return this;
    }

    public static class Query {

        protected String queryString;
        protected Map<String, Object> parameters = new HashMap<>();

        public Query(String queryString) {
            this.queryString = queryString;
        }

        public String getQueryString() {
            return queryString;
        }

        public Map<String, Object> getParameters() {
            return parameters;
        }

        public Query setParameter(String name, Object value) {
            parameters.put(name, value);
            return this;
        }
    }
}
