// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import io.jmix.core.entity.EntityEntryAuditable;
import io.jmix.core.entity.annotation.OnDeleteInverse;
import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.core.security.CurrentAuthentication;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.metamodel.EntityType;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.ReflectionUtils;

/**
 * Loads, saves and removes entities through JPA, each call in a transaction of its own, and
 * checks no permission.
 */
@Primary
@Component
public class UnconstrainedDataManager {

    @PersistenceContext
    protected EntityManager entityManager;
    @Autowired
    protected FetchPlanRepository fetchPlanRepository;
    @Autowired
    protected CurrentAuthentication currentAuthentication;
    @Autowired
    protected EntityStates entityStates;
    protected TransactionTemplate transaction;

    @Autowired
    protected void setTransactionManager(PlatformTransactionManager transactionManager) {
        transaction = new TransactionTemplate(transactionManager);
    }

    /**
     * The first entity found, or null when there is none.
     */
    public <E> E load(LoadContext<E> loadContext) {
        List<E> entities = loadList(loadContext);
        return entities.isEmpty() ? null : entities.get(0);
    }

    public <E> List<E> loadList(LoadContext<E> loadContext) {
        Class<E> entityClass = loadContext.getEntityMetaClass().getJavaClass();
        return transaction.execute(status -> {
            List<E> entities;
            if (loadContext.getId() != null) {
                E entity = entityManager.find(entityClass, loadContext.getId());
                entities = entity == null ? List.of() : List.of(entity);
            } else {
                TypedQuery<E> query = entityManager.createQuery(loadContext.getQuery().getQueryString(), entityClass);
                loadContext.getQuery().getParameters().forEach(query::setParameter);
                entities = query.getResultList();
            }
            entities = entities.stream().filter(this::isReadPermitted).toList();
            if (loadContext.getFetchPlan() != null) {
                for (String path : loadContext.getFetchPlan().getProperties()) {
                    entities.forEach(entity -> fetch(entity, path));
                }
            }
            return entities;
        });
    }

    public <E> FluentLoader<E> load(Id<E> id) {
        return new FluentLoader<>(this, fetchPlanRepository, id);
    }

    /**
     * Stores a new entity or the changes of a loaded one, and gives back the stored instance. The
     * audit values of an auditable entity are set on the given instance first.
     */
    public <E> E save(E entity) {
        return transaction.execute(status -> {
            if (entity instanceof Entity jmixEntity
                    && jmixEntity.__getEntityEntry() instanceof EntityEntryAuditable auditable) {
                String username = currentAuthentication.getUser().getUsername();
                Date now = new Date();
                if (entityStates.isNew(entity)) {
                    auditable.setCreatedDate(now);
                    auditable.setCreatedBy(username);
                }
                auditable.setLastModifiedDate(now);
                auditable.setLastModifiedBy(username);
            }
            return entityManager.merge(entity);
        });
    }

    /**
     * Removes the entity and, first, every entity whose {@link OnDeleteInverse} reference points
     * at it.
     */
    public void remove(Object entity) {
        transaction.executeWithoutResult(status -> {
            Object id = entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
            removeCascading(entityManager.find(entity.getClass(), id));
        });
    }

    protected void removeCascading(Object entity) {
        if (entity == null) {
            return;
        }
        for (EntityType<?> type : entityManager.getMetamodel().getEntities()) {
            ReflectionUtils.doWithFields(type.getJavaType(), field -> entityManager
                            .createQuery("select e from " + new MetaClass<>(type.getJavaType()).getName()
                                    + " e where e." + field.getName() + " = :reference", type.getJavaType())
                            .setParameter("reference", entity)
                            .getResultList()
                            .forEach(this::removeCascading),
                    field -> field.isAnnotationPresent(OnDeleteInverse.class) && field.getType().isInstance(entity)
                            && field.getAnnotation(OnDeleteInverse.class).value() == DeletePolicy.CASCADE);
        }
        entityManager.remove(entity);
        // Each removal reaches the database at once, so referring rows go before referenced ones.
        entityManager.flush();
    }

    protected boolean isReadPermitted(Object entity) {
        return true;
    }

    protected void fetch(Object entity, String path) {
        int dot = path.indexOf('.');
        for (Object value : FetchPlan.valuesOf(entity, dot < 0 ? path : path.substring(0, dot))) {
            if (dot >= 0) {
                fetch(value, path.substring(dot + 1));
            }
        }
    }
}
