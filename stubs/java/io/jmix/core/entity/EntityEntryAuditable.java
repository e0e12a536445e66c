// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.entity;

/**
 * Entry of an entity whose created and last-modified values are filled when it is saved.
 */
public interface EntityEntryAuditable {

    void setCreatedDate(Object value);

    Object getCreatedDate();

    Class getCreatedDateClass();

    void setCreatedBy(Object value);

    Object getCreatedBy();

    Class getCreatedByClass();

    void setLastModifiedDate(Object value);

    Object getLastModifiedDate();

    Class getLastModifiedDateClass();

    void setLastModifiedBy(Object value);

    Object getLastModifiedBy();

    Class getLastModifiedByClass();
}
