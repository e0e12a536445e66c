/*
 * Persists one lock record tied to a required WebdavDocument, with a timeout, audit and
 * soft-delete columns and an optimistic version counter, and lets EclipseLink and Jmix load and
 * track it. Each public setter reads the old value through its `_persistence_get_` accessor and
 * stores the new one through the matching `_persistence_set_` accessor. It then passes the old
 * value and the re-read new value to EntityInternals.fireListeners. The protected accessors first
 * check the fetch group and report changes to the attached PropertyChangeListener. The document
 * link is kept in step between a plain field and a lazy value holder. The nested JmixEntityEntry
 * exposes id, audit, deletion and version values to Jmix through the public accessors.
 */
package io.jmix.webdav.entity;

import io.jmix.core.DeletePolicy;
import io.jmix.core.EntityEntry;
import io.jmix.core.annotation.DeletedBy;
import io.jmix.core.annotation.DeletedDate;
import io.jmix.core.entity.BaseEntityEntry;
import io.jmix.core.entity.EntityEntryAuditable;
import io.jmix.core.entity.EntityEntryHasUuid;
import io.jmix.core.entity.EntityEntrySoftDelete;
import io.jmix.core.entity.EntityEntryVersioned;
import io.jmix.core.entity.JmixEntityEntryEnhanced;
import io.jmix.core.entity.JmixSettersEnhanced;
import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.entity.annotation.OnDeleteInverse;
import io.jmix.core.impl.EntityInternals;
import io.jmix.core.metamodel.annotation.InstanceName;
import io.jmix.core.metamodel.annotation.JmixEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.persistence.Transient;
import jakarta.persistence.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.UUID;

import org.eclipse.persistence.descriptors.changetracking.ChangeTracker;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.WeavedAttributeValueHolderInterface;
import org.eclipse.persistence.internal.descriptors.PersistenceEntity;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.identitymaps.CacheKey;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedLazy;
import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.FetchGroupTracker;
import org.eclipse.persistence.sessions.Session;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;

/**
 * Maps to table WEBDAV_LOCK_DESCRIPTOR under entity name webdav_WebdavLockDescriptor. Cloneable is
 * required because `_persistence_shallow_clone` relies on Object.clone, which throws
 * CloneNotSupportedException for classes without it.
 */
@JmixEntity
@Table(name = "WEBDAV_LOCK_DESCRIPTOR")
@Entity(name = "webdav_WebdavLockDescriptor")
public class WebdavLockDescriptor implements Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject, FetchGroupTracker, PersistenceWeavedFetchGroups, PersistenceWeavedLazy, ChangeTracker, PersistenceWeavedChangeTracking, io.jmix.core.Entity, JmixEntityEntryEnhanced, JmixSettersEnhanced {

    /**
     * The primary key and the instance name. Jmix generates the value, and the serialization hooks
     * below name "id" as the identifying attribute.
     */
    @InstanceName
    @JmixGeneratedValue
    @Column(name = "ID", nullable = false)
    @Id
    private UUID id;
    /**
     * The optimistic-locking counter. JmixEntityEntry.setVersion casts incoming values to Integer.
     */
    @Column(name = "VERSION", nullable = false)
    @Version
    private Integer version;
    /**
     * The auditing creator column. JmixEntityEntry writes it as Object and casts the value to
     * String.
     */
    @CreatedBy
    @Column(name = "CREATED_BY")
    private String createdBy;
    @CreatedDate
    @Column(name = "CREATED_DATE")
    private Date createdDate;
    @LastModifiedBy
    @Column(name = "LAST_MODIFIED_BY")
    private String lastModifiedBy;
    @LastModifiedDate
    @Column(name = "LAST_MODIFIED_DATE")
    private Date lastModifiedDate;
    /**
     * The user who soft-deleted the row. isDeleted ignores this field and looks only at
     * deletedDate.
     */
    @DeletedBy
    @Column(name = "DELETED_BY")
    private String deletedBy;
    /**
     * A non-null value marks the row as soft-deleted. TemporalType.DATE persists only the date
     * part, so the time of day is not kept in the column.
     */
    @Temporal(TemporalType.DATE)
    @DeletedDate
    @Column(name = "DELETED_DATE")
    private Date deletedDate;
    /**
     * Required by the column definition. The value is a Long, and no unit is applied anywhere in
     * this class.
     */
    @Column(name = "TIMEOUT", nullable = false)
    private Long timeout;
    /**
     * A required one-to-one link that loads lazily. With CASCADE on the inverse side, deleting the
     * referenced document also removes this lock. Read it through getWebdavDocument, not the
     * field, because the field is only refreshed from the value holder on access.
     */
    @OnDeleteInverse(DeletePolicy.CASCADE)
    @OneToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "WEBDAV_DOCUMENT_ID")
    private WebdavDocument webdavDocument;

    /**
     * EclipseLink's cached primary key, kept apart from the id field. It starts null, is set only
     * via `_persistence_setId` and is cleared in `_persistence_post_clone`.
     */
    protected transient Object _persistence_primaryKey;
    /**
     * The identity-map cache key, held only for EclipseLink and never read by this class.
     */
    protected transient CacheKey _persistence_cacheKey;

    public WebdavDocument getWebdavDocument() {
        // Goes through the fetch check and the value holder, so this call may load the document
        // lazily.
        return _persistence_get_webdavDocument();
    }

    public void setWebdavDocument(WebdavDocument webdavDocument) {
        // The old value is read through the getter so a lazily loaded document is resolved before
        // it is replaced. The listeners then receive the value read back after the set.
        WebdavDocument __prev = this.getWebdavDocument();
        this._persistence_set_webdavDocument(webdavDocument);
        EntityInternals.fireListeners(this, "webdavDocument", __prev, this.getWebdavDocument());
    }

    public Long getTimeout() {
        return _persistence_get_timeout();
    }

    public void setTimeout(Long timeout) {
        // Same read, store, re-read order as the other setters. Reading back means listeners see
        // exactly what the accessor stored.
        Long __prev = this.getTimeout();
        this._persistence_set_timeout(timeout);
        EntityInternals.fireListeners(this, "timeout", __prev, this.getTimeout());
    }

    public Date getDeletedDate() {
        return _persistence_get_deletedDate();
    }

    public void setDeletedDate(Date deletedDate) {
        Date __prev = this.getDeletedDate();
        this._persistence_set_deletedDate(deletedDate);
        EntityInternals.fireListeners(this, "deletedDate", __prev, this.getDeletedDate());
    }

    public String getDeletedBy() {
        return _persistence_get_deletedBy();
    }

    public void setDeletedBy(String deletedBy) {
        String __prev = this.getDeletedBy();
        this._persistence_set_deletedBy(deletedBy);
        EntityInternals.fireListeners(this, "deletedBy", __prev, this.getDeletedBy());
    }

    public Date getLastModifiedDate() {
        return _persistence_get_lastModifiedDate();
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        Date __prev = this.getLastModifiedDate();
        this._persistence_set_lastModifiedDate(lastModifiedDate);
        EntityInternals.fireListeners(this, "lastModifiedDate", __prev, this.getLastModifiedDate());
    }

    public String getLastModifiedBy() {
        return _persistence_get_lastModifiedBy();
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        String __prev = this.getLastModifiedBy();
        this._persistence_set_lastModifiedBy(lastModifiedBy);
        EntityInternals.fireListeners(this, "lastModifiedBy", __prev, this.getLastModifiedBy());
    }

    public Date getCreatedDate() {
        return _persistence_get_createdDate();
    }

    public void setCreatedDate(Date createdDate) {
        Date __prev = this.getCreatedDate();
        this._persistence_set_createdDate(createdDate);
        EntityInternals.fireListeners(this, "createdDate", __prev, this.getCreatedDate());
    }

    public String getCreatedBy() {
        return _persistence_get_createdBy();
    }

    public void setCreatedBy(String createdBy) {
        String __prev = this.getCreatedBy();
        this._persistence_set_createdBy(createdBy);
        EntityInternals.fireListeners(this, "createdBy", __prev, this.getCreatedBy());
    }

    public Integer getVersion() {
        return _persistence_get_version();
    }

    public void setVersion(Integer version) {
        Integer __prev = this.getVersion();
        this._persistence_set_version(version);
        EntityInternals.fireListeners(this, "version", __prev, this.getVersion());
    }

    public UUID getId() {
        return _persistence_get_id();
    }

    public void setId(UUID id) {
        // JmixEntityEntry routes setEntityId, setGeneratedId and setUuid through here, so an id
        // change from Jmix also fires listeners.
        UUID __prev = this.getId();
        this._persistence_set_id(id);
        EntityInternals.fireListeners(this, "id", __prev, this.getId());
    }

    /**
     * Post <code>clone</code> event method.
     */
    public Object _persistence_post_clone() {
        // The value holder is cloned so that loading or setting the document on the copy leaves
        // the original's holder alone.
        if (_persistence_webdavDocument_vh != null) {
            _persistence_webdavDocument_vh = (WeavedAttributeValueHolderInterface) _persistence_webdavDocument_vh.clone();
        }
        // Detaches the clone from the original's change listener, fetch group, session and cached
        // key. Without this, edits to the copy would be reported against the original's tracking.
        this._persistence_listener = null;
        this._persistence_fetchGroup = null;
        this._persistence_session = null;
        this._persistence_primaryKey = null;
        return this;
    }

    /**
     * Clone the entity.
     */
    @Override
    public Object _persistence_shallow_clone() {
        WebdavLockDescriptor clone;

        try {
            // Object.clone makes a shallow copy, so reference fields, including
            // `_jmixEntityEntry`, are shared until `_persistence_post_clone` and
            // `__copyEntityEntry` replace them.
            clone = (WebdavLockDescriptor) super.clone();
        }
        catch (Throwable e) { throw WebdavLockDescriptor.<RuntimeException>sneakyThrow(e);}

        return clone;
    }

    /**
     * Return the persistent object's primary key.
     */
    @Override
    public Object _persistence_getId() {
        // Returns the key EclipseLink stored, not the id field. It is null until
        // `_persistence_setId` is called.
        return this._persistence_primaryKey;
    }

    /**
     * Set the persistent object's primary key.
     */
    @Override
    public void _persistence_setId(Object id) {
        this._persistence_primaryKey = id;
    }

    /**
     * Return the persistent object's cache key.
     */
    @Override
    public CacheKey _persistence_getCacheKey() {
        return this._persistence_cacheKey;
    }

    /**
     * Set the persistent object's cache key.
     */
    @Override
    public void _persistence_setCacheKey(CacheKey cacheKey) {
        this._persistence_cacheKey = cacheKey;
    }

    /**
     * Return a new instance of the receiver's class.
     */
    @Override
    public Object _persistence_new(PersistenceObject factory) {
        return new WebdavLockDescriptor();
    }

    /**
     * Return the value of the field/property for the attribute in the entity.
     */
    @Override
    public Object _persistence_get(String attribute) {
        // Reads raw fields with no fetch check and no value-holder access, so webdavDocument is
        // returned exactly as the field holds it. Names are compared with ==, so the match only
        // works for the interned literal strings, and any other name yields null.
        if (attribute  ==  "createdDate") {
            return this.createdDate;
        }
        if (attribute  ==  "createdBy") {
            return this.createdBy;
        }
        if (attribute  ==  "lastModifiedDate") {
            return this.lastModifiedDate;
        }
        if (attribute  ==  "deletedDate") {
            return this.deletedDate;
        }
        if (attribute  ==  "lastModifiedBy") {
            return this.lastModifiedBy;
        }
        if (attribute  ==  "webdavDocument") {
            return this.webdavDocument;
        }
        if (attribute  ==  "id") {
            return this.id;
        }
        if (attribute  ==  "version") {
            return this.version;
        }
        if (attribute  ==  "deletedBy") {
            return this.deletedBy;
        }
        if (attribute  ==  "timeout") {
            return this.timeout;
        }
        return null;
    }

    /**
     * Set the value of the field/property for the attribute in the entity.
     */
    @Override
    public void _persistence_set(String attribute, Object value) {
        // Writes raw fields without change events or listener calls. For webdavDocument only the
        // field is set, not the value holder. A value of the wrong type throws ClassCastException,
        // and an unknown attribute is ignored.
        if (attribute  ==  "createdDate") {
            this.createdDate = (java.util.Date)value;
            return;
        }
        if (attribute  ==  "createdBy") {
            this.createdBy = (String)value;
            return;
        }
        if (attribute  ==  "lastModifiedDate") {
            this.lastModifiedDate = (java.util.Date)value;
            return;
        }
        if (attribute  ==  "deletedDate") {
            this.deletedDate = (java.util.Date)value;
            return;
        }
        if (attribute  ==  "lastModifiedBy") {
            this.lastModifiedBy = (String)value;
            return;
        }
        if (attribute  ==  "webdavDocument") {
            this.webdavDocument = (WebdavDocument) value;
            return;
        }
        if (attribute  ==  "id") {
            this.id = (UUID)value;
            return;
        }
        if (attribute  ==  "version") {
            this.version = (Integer)value;
            return;
        }
        if (attribute  ==  "deletedBy") {
            this.deletedBy = (String)value;
            return;
        }
        if (attribute  ==  "timeout") {
            this.timeout = (Long)value;
            return;
        }
    }

    /**
     * PersistenceWeavedLazy implementation.
     */
    @Transient
    protected WeavedAttributeValueHolderInterface _persistence_webdavDocument_vh;

    /**
     * A null listener means changes are not reported. `_persistence_propertyChange` checks for
     * null before every call.
     */
    protected transient PropertyChangeListener _persistence_listener;

    protected Date _persistence_get_createdDate() {
        // The fetch check runs before the field is read, so an attribute left out of the fetch
        // group is handed to EntityManagerImpl first.
        _persistence_checkFetched("createdDate");
        return createdDate;
    }
    protected void _persistence_set_createdDate(Date value) {
        // The order matters: the fetch check, then the change event carrying the still-unchanged
        // field as old value, then the assignment. Swapping the last two would report the new
        // value as the old one.
        _persistence_checkFetchedForSet("createdDate");
        _persistence_propertyChange("createdDate", this.createdDate, value);
        this.createdDate = value;
    }

    protected String _persistence_get_createdBy() {
        _persistence_checkFetched("createdBy");
        return createdBy;
    }
    protected void _persistence_set_createdBy(String value) {
        _persistence_checkFetchedForSet("createdBy");
        _persistence_propertyChange("createdBy", this.createdBy, value);
        this.createdBy = value;
    }

    protected Date _persistence_get_lastModifiedDate() {
        _persistence_checkFetched("lastModifiedDate");
        return lastModifiedDate;
    }
    protected void _persistence_set_lastModifiedDate(Date value) {
        _persistence_checkFetchedForSet("lastModifiedDate");
        _persistence_propertyChange("lastModifiedDate", this.lastModifiedDate, value);
        this.lastModifiedDate = value;
    }

    protected Date _persistence_get_deletedDate() {
        _persistence_checkFetched("deletedDate");
        return deletedDate;
    }
    protected void _persistence_set_deletedDate(Date value) {
        _persistence_checkFetchedForSet("deletedDate");
        _persistence_propertyChange("deletedDate", this.deletedDate, value);
        this.deletedDate = value;
    }

    protected String _persistence_get_lastModifiedBy() {
        _persistence_checkFetched("lastModifiedBy");
        return lastModifiedBy;
    }
    protected void _persistence_set_lastModifiedBy(String value) {
        _persistence_checkFetchedForSet("lastModifiedBy");
        _persistence_propertyChange("lastModifiedBy", this.lastModifiedBy, value);
        this.lastModifiedBy = value;
    }

    /**
     * Creates the holder on first use, wrapping whatever the field holds at that moment. The
     * newly-weaved flag makes `_persistence_get_webdavDocument_vh` resync it with the property.
     */
    protected void _persistence_initialize_webdavDocument_vh() {
        if (_persistence_webdavDocument_vh == null) {
            _persistence_webdavDocument_vh = new ValueHolder(webdavDocument);
            _persistence_webdavDocument_vh.setIsNewlyWeavedValueHolder(true);
        }
    }
    protected WeavedAttributeValueHolderInterface _persistence_get_webdavDocument_vh() {
        _persistence_initialize_webdavDocument_vh();
        // If the holder is coordinated with the property or newly created, the current document is
        // read and pushed back when it differs by reference from the holder's value. This keeps
        // field and holder pointing at the same object before the holder is handed out.
        if (_persistence_webdavDocument_vh.isCoordinatedWithProperty() || _persistence_webdavDocument_vh.isNewlyWeavedValueHolder()) {
            WebdavDocument webdavDocument = _persistence_get_webdavDocument();
            if (webdavDocument != _persistence_webdavDocument_vh.getValue()) {
                _persistence_set_webdavDocument(webdavDocument);
            }
        }
        return _persistence_webdavDocument_vh;
    }
    protected void _persistence_set_webdavDocument_vh(WeavedAttributeValueHolderInterface valueHolder) {
        this._persistence_webdavDocument_vh = valueHolder;
        // An already-instantiated holder supplies its value, copied into the field through the
        // tracked setter so a change event fires when it differs. Otherwise the field is nulled,
        // so the next read goes through the holder.
        if (valueHolder.isInstantiated()) {
            WebdavDocument webdavDocument = _persistence_get_webdavDocument();
            Object initiatedValue = valueHolder.getValue();
            if (webdavDocument != initiatedValue) {
                _persistence_set_webdavDocument((WebdavDocument) initiatedValue);
            }
        } else {
            this.webdavDocument = null;
        }
    }
    protected WebdavDocument _persistence_get_webdavDocument() {
        _persistence_checkFetched("webdavDocument");
        _persistence_initialize_webdavDocument_vh();
        // The field is overwritten from the holder on every read, so the holder is the source of
        // truth. getValue may trigger the lazy load.
        this.webdavDocument = (WebdavDocument) _persistence_webdavDocument_vh.getValue();
        return this.webdavDocument;
    }
    protected void _persistence_set_webdavDocument(WebdavDocument value) {
        _persistence_checkFetchedForSet("webdavDocument");
        _persistence_initialize_webdavDocument_vh();
        // The field is refreshed from the holder before the change event. This makes the event's
        // old value the real current document rather than an unloaded null.
        this.webdavDocument = (WebdavDocument) _persistence_webdavDocument_vh.getValue();
        _persistence_propertyChange("webdavDocument", this.webdavDocument, value);
        // Both field and holder receive the new value, so later reads that overwrite the field
        // from the holder return the same object.
        this.webdavDocument = value ;
        _persistence_webdavDocument_vh.setValue(value);
    }
    protected UUID _persistence_get_id() {
        _persistence_checkFetched("id");
        return id;
    }
    protected void _persistence_set_id(UUID value) {
        _persistence_checkFetchedForSet("id");
        _persistence_propertyChange("id", this.id, value);
        this.id = value;
    }

    protected Integer _persistence_get_version() {
        _persistence_checkFetched("version");
        return version;
    }
    protected void _persistence_set_version(Integer value) {
        _persistence_checkFetchedForSet("version");
        _persistence_propertyChange("version", this.version, value);
        this.version = value;
    }

    protected String _persistence_get_deletedBy() {
        _persistence_checkFetched("deletedBy");
        return deletedBy;
    }
    protected void _persistence_set_deletedBy(String value) {
        _persistence_checkFetchedForSet("deletedBy");
        _persistence_propertyChange("deletedBy", this.deletedBy, value);
        this.deletedBy = value;
    }

    protected Long _persistence_get_timeout() {
        _persistence_checkFetched("timeout");
        return timeout;
    }
    protected void _persistence_set_timeout(Long value) {
        _persistence_checkFetchedForSet("timeout");
        _persistence_propertyChange("timeout", this.timeout, value);
        this.timeout = value;
    }

    /**
     * PersistenceWeavedChangeTracking implementation.
     */

    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return this._persistence_listener;
    }

    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        this._persistence_listener = listener;
    }

    public void _persistence_propertyChange(String property, Object oldValue, Object newValue) {
        // An event fires only when a listener is attached and the values differ by reference. For
        // example, calling setTimeout(5L) twice with autoboxing yields the same cached Long
        // instance both times, so only the first call can fire. Two distinct Date objects with
        // equal times still fire.
        if (this._persistence_listener != null && (oldValue != newValue)) {
            this._persistence_listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    /**
     * The session EclipseLink attached. `_persistence_post_clone` clears it on copies.
     */
    protected transient Session _persistence_session;

    public Session _persistence_getSession() {
        return this._persistence_session;
    }
    public void _persistence_setSession(Session session) {
        this._persistence_session = session;
    }

    /**
     * PersistenceWeavedFetchGroups & FetchGroupTracker implementation
     */

    @Transient
    protected FetchGroup _persistence_fetchGroup;

    /**
     * A flag EclipseLink stores and reads back. This class never consults it itself.
     */
    protected transient boolean _persistence_shouldRefreshFetchGroup;

    public FetchGroup _persistence_getFetchGroup() {
        return _persistence_fetchGroup;
    }

    public void _persistence_setFetchGroup(FetchGroup fetchGroup) {
        _persistence_fetchGroup = fetchGroup;
    }

    public boolean _persistence_shouldRefreshFetchGroup() {
        return _persistence_shouldRefreshFetchGroup;
    }

    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefreshFetchGroup) {
        _persistence_shouldRefreshFetchGroup = shouldRefreshFetchGroup;
    }

    public void _persistence_resetFetchGroup() {

    }

    public boolean _persistence_isAttributeFetched(String attribute) {
        // A null fetch group means every attribute counts as loaded. Otherwise the attribute must
        // be listed in the group.
        return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attribute);
    }

    public void _persistence_checkFetched(String attribute) {
        // Delegates an unloaded attribute to EntityManagerImpl before the caller reads the field.
        if(!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
        }
    }

    public void _persistence_checkFetchedForSet(String attribute) {
        // The write-side counterpart of `_persistence_checkFetched`, so a set on an unloaded
        // attribute also goes through EntityManagerImpl first.
        if(!_persistence_isAttributeFetched(attribute)) {
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
        }
    }

    /**
     * Fixes the serialization stream id so it does not depend on the class's computed default.
     */
    static final long serialVersionUID = 4690325305634787687L;
    /**
     * Excluded from persistence and created on demand by `__getEntityEntry`.
     */
    @Transient
    private EntityEntry _jmixEntityEntry;

    /**
     * Get JmixEntityEntry enhancing base class for storing Jmix specific entity attributes
     */
    @Override
    public EntityEntry __getEntityEntry() {
        // Built on first request and reused afterwards, so each instance keeps one entry until
        // `__copyEntityEntry` replaces it.
        if (_jmixEntityEntry == null) {
            this._jmixEntityEntry = new JmixEntityEntry(this);
        }
        return this._jmixEntityEntry;
    }

    /**
     * Copy JmixEntityEntry enhancing base class for storing Jmix specific entity attributes
     */
    @Override
    public void __copyEntityEntry() {
        // A new entry bound to this instance takes over the old entry's state. After super.clone
        // shares the field, this makes getSource() return the copy rather than the original.
        JmixEntityEntry newEntityEntry = new JmixEntityEntry(this);
        newEntityEntry.copy(this._jmixEntityEntry);
        this._jmixEntityEntry = newEntityEntry;
    }

    @Override
    public boolean equals(Object another) {
        return EntityInternals.equals(this, another);
    }

    @Override
    public int hashCode() {
        return EntityInternals.hashCode(this);
    }

    /**
     * Override base class method to use its special representation
     */
    @Override
    public String toString() {
        return EntityInternals.toString(this);
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // EntityInternals is told that "id" is the identifying attribute before default
        // serialization runs. Transient fields such as the listener, session and cache keys are
        // not written.
        EntityInternals.beforeWriteObject(this, s, "id");
        s.defaultWriteObject();
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Mirrors writeObject: EntityInternals is prepared with "id" before the default fields are
        // read back.
        EntityInternals.beforeReadObject(this, s, "id");
        s.defaultReadObject();
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged
        // without a checked declaration. The RuntimeException return type lets callers write
        // `throw sneakyThrow(e)`.
        throw (T) thrown;
    }

    /**
     * Adapts the entity for Jmix's auditing, soft-delete, UUID and versioning services. Each
     * method casts getSource() to WebdavLockDescriptor and uses the public accessors, so fetch
     * checks and listeners apply.
     */
    public static class JmixEntityEntry
        extends BaseEntityEntry
        implements EntityEntryAuditable, EntityEntrySoftDelete, EntityEntryHasUuid, EntityEntryVersioned {
        public JmixEntityEntry(io.jmix.core.Entity source) {
            super(source);
        }

        @Override
        public Object getEntityId() {
            // The entity id, the generated id and the UUID all resolve to the single id field.
            return ((WebdavLockDescriptor) getSource()).getId();
        }

        /**
         * A value that is not a UUID fails with ClassCastException before anything is stored.
         */
        @Override
        public void setEntityId(Object value) {
            ((WebdavLockDescriptor) getSource()).setId((UUID) value);
        }

        @Override
        public Object getGeneratedIdOrNull() {
            return ((WebdavLockDescriptor) getSource()).getId();
        }

        @Override
        public void setGeneratedId(Object value) {
            ((WebdavLockDescriptor) getSource()).setId((UUID) value);
        }
        @Override
        public void setCreatedDate(Object value) {
            ((WebdavLockDescriptor) getSource()).setCreatedDate((Date) value);
        }

        @Override
        public Object getCreatedDate() {
            return ((WebdavLockDescriptor) getSource()).getCreatedDate();
        }

        /**
         * Reports the declared attribute type so callers can supply a value the setter's cast
         * accepts.
         */
        @Override
        public Class getCreatedDateClass() {
            return Date.class;
        }

        @Override
        public void setCreatedBy(Object value) {
            ((WebdavLockDescriptor) getSource()).setCreatedBy((String) value);
        }

        @Override
        public Object getCreatedBy() {
            return ((WebdavLockDescriptor) getSource()).getCreatedBy();
        }

        @Override
        public Class getCreatedByClass() {
            return String.class;
        }

        @Override
        public void setLastModifiedDate(Object value) {
            ((WebdavLockDescriptor) getSource()).setLastModifiedDate((Date) value);
        }

        @Override
        public Object getLastModifiedDate() {
            return ((WebdavLockDescriptor) getSource()).getLastModifiedDate();
        }

        @Override
        public Class getLastModifiedDateClass() {
            return Date.class;
        }

        @Override
        public void setLastModifiedBy(Object value) {
            ((WebdavLockDescriptor) getSource()).setLastModifiedBy((String) value);
        }

        @Override
        public Object getLastModifiedBy() {
            return ((WebdavLockDescriptor) getSource()).getLastModifiedBy();
        }

        @Override
        public Class getLastModifiedByClass() {
            return String.class;
        }

        @Override
        public void setDeletedDate(Object value) {
            ((WebdavLockDescriptor) getSource()).setDeletedDate((Date) value);
        }

        @Override
        public Object getDeletedDate() {
            return ((WebdavLockDescriptor) getSource()).getDeletedDate();
        }

        @Override
        public Class getDeletedDateClass() {
            return Date.class;
        }

        @Override
        public void setDeletedBy(Object value) {
            ((WebdavLockDescriptor) getSource()).setDeletedBy((String) value);
        }

        @Override
        public Object getDeletedBy() {
            return ((WebdavLockDescriptor) getSource()).getDeletedBy();
        }

        @Override
        public Class getDeletedByClass() {
            return String.class;
        }

        /**
         * Soft-deleted exactly when deletedDate is non-null, whatever deletedBy holds.
         */
        @Override
        public boolean isDeleted() {
            return ((WebdavLockDescriptor) getSource()).getDeletedDate() != null;
        }
        @Override
        public UUID getUuid() {
            return ((WebdavLockDescriptor) getSource()).getId();
        }

        @Override
        public void setUuid(UUID value) {
            ((WebdavLockDescriptor) getSource()).setId(value);
        }
        /**
         * The value must be an Integer, or the cast throws before the entity changes.
         */
        @Override
        public void setVersion(Object value) {
            ((WebdavLockDescriptor) getSource()).setVersion((Integer) value);
        }

        @Override
        public Object getVersion() {
            return ((WebdavLockDescriptor) getSource()).getVersion();
        }
    }
}
