// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.entity;

public interface EntityEntrySoftDelete {

    void setDeletedDate(Object value);

    Object getDeletedDate();

    Class getDeletedDateClass();

    void setDeletedBy(Object value);

    Object getDeletedBy();

    Class getDeletedByClass();

    boolean isDeleted();
}
