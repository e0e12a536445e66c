package io.jmix.webdav.entity;

import io.jmix.core.DeletePolicy;
import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.entity.annotation.OnDeleteInverse;
import io.jmix.core.metamodel.annotation.JmixEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.UUID;

/**
 * A stable link to a document or to one of its versions, read-only or writable, optionally
 * bound to a context ({@link io.jmix.webdav.dto.WebdavLinkContext}).
 */
@JmixEntity
@Table(name = "WEBDAV_LINK")
@Entity(name = "webdav_WebdavLink")
public class WebdavLink {

    @JmixGeneratedValue
    @Column(name = "ID", nullable = false)
    @Id
    private UUID id;

    @OnDeleteInverse(DeletePolicy.CASCADE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "WEBDAV_DOCUMENT_ID")
    private WebdavDocument webdavDocument;

    @OnDeleteInverse(DeletePolicy.CASCADE)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "WEBDAV_DOCUMENT_VERSION_ID")
    private WebdavDocumentVersion webdavDocumentVersion;

    @Column(name = "READ_ONLY", nullable = false)
    private Boolean readOnly = false;

    @Column(name = "LINK_CONTEXT")
    private String context;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public WebdavDocument getWebdavDocument() {
        return webdavDocument;
    }

    public void setWebdavDocument(WebdavDocument webdavDocument) {
        this.webdavDocument = webdavDocument;
    }

    public WebdavDocumentVersion getWebdavDocumentVersion() {
        return webdavDocumentVersion;
    }

    public void setWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion) {
        this.webdavDocumentVersion = webdavDocumentVersion;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
