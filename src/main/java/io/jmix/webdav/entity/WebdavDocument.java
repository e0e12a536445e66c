package io.jmix.webdav.entity;

import io.jmix.core.DeletePolicy;
import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.entity.annotation.OnDeleteInverse;
import io.jmix.core.metamodel.annotation.InstanceName;
import io.jmix.core.metamodel.annotation.JmixEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.util.UUID;

/**
 * A document or a collection of documents, found by its resource path ("/reports/plan.docx").
 * A document's content is in its versions; the last one is the current content.
 */
@JmixEntity
@Table(name = "WEBDAV_DOCUMENT")
@Entity(name = "webdav_WebdavDocument")
public class WebdavDocument {

    @JmixGeneratedValue
    @Column(name = "ID", nullable = false)
    @Id
    private UUID id;

    /**
     * As WebdavResourceUriTools.convertUriToStringParameter gives it, with no trailing slash.
     */
    @InstanceName
    @Column(name = "RESOURCE_PATH", nullable = false, unique = true)
    private String resourcePath;

    @Column(name = "IS_COLLECTION", nullable = false)
    private Boolean collection = false;

    @Column(name = "VERSIONING", nullable = false)
    private Boolean versioning = false;

    /**
     * Removing a collection removes the documents in it.
     */
    @OnDeleteInverse(DeletePolicy.CASCADE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    private WebdavDocument parent;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "LAST_VERSION_ID")
    private WebdavDocumentVersion lastVersion;

    @OneToOne(mappedBy = "webdavDocument", fetch = FetchType.LAZY)
    private WebdavLockDescriptor webdavLockDescriptor;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public Boolean getCollection() {
        return collection;
    }

    public void setCollection(Boolean collection) {
        this.collection = collection;
    }

    public Boolean getVersioning() {
        return versioning;
    }

    public void setVersioning(Boolean versioning) {
        this.versioning = versioning;
    }

    public WebdavDocument getParent() {
        return parent;
    }

    public void setParent(WebdavDocument parent) {
        this.parent = parent;
    }

    public WebdavDocumentVersion getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(WebdavDocumentVersion lastVersion) {
        this.lastVersion = lastVersion;
    }

    public WebdavLockDescriptor getWebdavLockDescriptor() {
        return webdavLockDescriptor;
    }

    public void setWebdavLockDescriptor(WebdavLockDescriptor webdavLockDescriptor) {
        this.webdavLockDescriptor = webdavLockDescriptor;
    }
}
