package io.jmix.webdav.entity;

import io.jmix.core.DeletePolicy;
import io.jmix.core.FileRef;
import io.jmix.core.FileRefConverter;
import io.jmix.core.entity.annotation.JmixGeneratedValue;
import io.jmix.core.entity.annotation.OnDeleteInverse;
import io.jmix.core.metamodel.annotation.InstanceName;
import io.jmix.core.metamodel.annotation.JmixEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.UUID;

/**
 * One stored content of a document, numbered 1, 2, 3... within the document.
 */
@JmixEntity
@Table(name = "WEBDAV_DOCUMENT_VERSION")
@Entity(name = "webdav_WebdavDocumentVersion")
public class WebdavDocumentVersion {

    @JmixGeneratedValue
    @Column(name = "ID", nullable = false)
    @Id
    private UUID id;

    @OnDeleteInverse(DeletePolicy.CASCADE)
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "WEBDAV_DOCUMENT_ID")
    private WebdavDocument webdavDocument;

    @Convert(converter = FileRefConverter.class)
    @Column(name = "FILE_REFERENCE", length = 1024)
    private FileRef fileReference;

    @InstanceName
    @Column(name = "NATURAL_VERSION_ID", nullable = false)
    private Long naturalVersionId;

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

    public FileRef getFileReference() {
        return fileReference;
    }

    public void setFileReference(FileRef fileReference) {
        this.fileReference = fileReference;
    }

    public Long getNaturalVersionId() {
        return naturalVersionId;
    }

    public void setNaturalVersionId(Long naturalVersionId) {
        this.naturalVersionId = naturalVersionId;
    }
}
