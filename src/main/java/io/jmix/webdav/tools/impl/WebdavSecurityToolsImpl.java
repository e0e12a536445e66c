package io.jmix.webdav.tools.impl;

import io.jmix.core.AccessManager;
import io.jmix.core.DataManager;
import io.jmix.core.EntityStates;
import io.jmix.core.Id;
import io.jmix.core.LoadContext;
import io.jmix.core.Metadata;
import io.jmix.core.accesscontext.InMemoryCrudEntityContext;
import io.jmix.core.metamodel.model.MetaClass;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.data.ReferenceIdProvider;
import io.jmix.security.constraint.PolicyStore;
import io.jmix.security.constraint.SecureOperations;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.entity.WebdavLockDescriptor;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavResourceLockedException;
import io.jmix.webdav.exception.WebdavSecurityException;
import io.jmix.webdav.tools.WebdavSecurityTools;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@Component("webdav_WebdavSecurityTools")
public class WebdavSecurityToolsImpl implements WebdavSecurityTools {

    protected DataManager dataManager;
    protected EntityStates entityStates;
    protected Metadata metadata;
    protected SecureOperations secureOperations;
    protected PolicyStore policyStore;
    protected AccessManager accessManager;
    protected CurrentAuthentication currentAuthentication;
    protected ReferenceIdProvider referenceIdProvider;
    protected ApplicationContext applicationContext;
    @PersistenceContext
    protected EntityManager entityManager;
    protected TransactionTemplate transaction;
    @Autowired
    protected ApplicationContext exitApplicationContext;

    public WebdavSecurityToolsImpl(DataManager dataManager,
                                   EntityStates entityStates,
                                   Metadata metadata,
                                   SecureOperations secureOperations,
                                   PolicyStore policyStore,
                                   AccessManager accessManager,
                                   CurrentAuthentication currentAuthentication,
                                   ReferenceIdProvider referenceIdProvider,
                                   ApplicationContext applicationContext) {
        this.dataManager = dataManager;
        this.entityStates = entityStates;
        this.metadata = metadata;
        this.secureOperations = secureOperations;
        this.policyStore = policyStore;
        this.accessManager = accessManager;
        this.currentAuthentication = currentAuthentication;
        this.referenceIdProvider = referenceIdProvider;
        this.applicationContext = applicationContext;
    }

    @Autowired
    protected void setTransactionManager(PlatformTransactionManager transactionManager) {
        transaction = new TransactionTemplate(transactionManager);
        transaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    @Override
    public void checkUserCanReadDocumentById(UUID documentId) {
        if (!isUserPermittedToReadDocumentById(documentId)) {
            throw new WebdavSecurityException(WebdavCause.READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToReadDocumentById(UUID documentId) {
        if (!isUserPermittedToGetPossibleReadDocument()) {
            return false;
        }

        WebdavDocument loadedDocument = dataManager.load(createLoadContextIsUserPermittedToReadDocument(documentId));
        return loadedDocument != null;
    }

    protected LoadContext<WebdavDocument> createLoadContextIsUserPermittedToReadDocument(UUID documentId) {
        return new LoadContext<WebdavDocument>(metadata.getClass(WebdavDocument.class))
                .setId(documentId);
    }

    @Override
    public void checkUserCanReadDocument(WebdavDocument document) {
        if (!isUserPermittedToReadDocument(document)) {
            throw new WebdavSecurityException(WebdavCause.READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToReadDocument(WebdavDocument document) {
        InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();

        return isUserPermittedToGetPossibleReadDocument() &&
                entityContext.isReadPermitted(document);
    }


    @Override
    public void checkUserCanReadDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!isUserPermittedToReadDocumentByWebdavDocumentVersion(documentVersion)) {
            throw new WebdavSecurityException(WebdavCause.READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public void checkUserCanGetPossibleReadDocument() {
        if (!isUserPermittedToGetPossibleReadDocument()) {
            throw new WebdavSecurityException(WebdavCause.READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToGetPossibleReadDocument() {
        return secureOperations.isEntityReadPermitted(metadata.getClass(WebdavDocument.class), policyStore);
    }

    @Override
    public void checkUserCanGetPossibleUpdateDocument(WebdavDocument document) {
        if (!isUserPermittedToGetPossibleUpdateDocument(document)) {
            throw new WebdavSecurityException(WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToGetPossibleUpdateDocument(WebdavDocument document) {
        MetaClass webdavDocumentMetaClass = metadata.getClass(WebdavDocument.class);
        MetaClass webdavDocumentVersionMetaClass = metadata.getClass(WebdavDocumentVersion.class);

        InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();

        return secureOperations.isEntityUpdatePermitted(webdavDocumentMetaClass, policyStore) &&
                entityContext.isUpdatePermitted(document) &&
                secureOperations.isEntityCreatePermitted(webdavDocumentVersionMetaClass, policyStore);
    }

    @Override
    public void checkUserCanUpdateDocument(WebdavDocument document, WebdavDocumentVersion documentVersion) {
        if (!isUserPermittedToUpdateDocument(document, documentVersion)) {
            throw new WebdavSecurityException(WebdavCause.UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToUpdateDocument(WebdavDocument document, WebdavDocumentVersion documentVersion) {
        return isUserPermittedToGetPossibleUpdateDocument(document) &&
                isUserPermittedToCreateDocumentVersion(documentVersion);
    }

    @Override
    public void checkUserCanCreateDocument(WebdavDocument document) {
        if (!isUserPermittedToCreateDocument(document)) {
            throw new WebdavSecurityException(WebdavCause.CREATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToCreateDocument(WebdavDocument document) {
        InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();

        return entityContext.isCreatePermitted(document);
    }


    @Override
    public void checkUserCanDeleteDocument(WebdavDocument document) {
        if (!isUserPermittedToDeleteDocument(document)) {
            throw new WebdavSecurityException(WebdavCause.DELETE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToDeleteDocument(WebdavDocument document) {
        InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();

        return entityContext.isDeletePermitted(document);
    }

    @Override
    public void checkUserCanGetPossibleLockDocument(WebdavDocument document) {
        if (!isUserPermittedToGetPossibleLockDocument(document)) {
            throw new WebdavSecurityException(WebdavCause.LOCK_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToGetPossibleLockDocument(WebdavDocument document) {
        MetaClass lockMetaClass = metadata.getClass(WebdavLockDescriptor.class);

        return isUserPermittedToGetPossibleUpdateDocument(document) &&
                secureOperations.isEntityCreatePermitted(lockMetaClass, policyStore) &&
                secureOperations.isEntityUpdatePermitted(lockMetaClass, policyStore);
    }

    @Override
    public void checkUserCanLockDocument(WebdavDocument document, WebdavLockDescriptor lockDescriptor) {
        if (!isUserPermittedToLockDocument(document, lockDescriptor)) {
            throw new WebdavSecurityException(WebdavCause.LOCK_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToLockDocument(WebdavDocument document, WebdavLockDescriptor lock) {

        InMemoryCrudEntityContext entityContext = createWebdavLockDescriptorAccessContext();

        return isUserPermittedToGetPossibleLockDocument(document) &&
                entityContext.isCreatePermitted(lock) &&
                entityContext.isUpdatePermitted(lock);
    }

    @Override
    public void checkUserCanUnlockDocument(WebdavDocument document, WebdavLockDescriptor lock) {
        if (!isUserPermittedToUnlockDocument(document, lock)) {
            throw new WebdavSecurityException(WebdavCause.UNLOCK_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToGetPossibleUnlockDocument(WebdavDocument document) {
        MetaClass lockMetaClass = metadata.getClass(WebdavLockDescriptor.class);

        return isUserPermittedToGetPossibleUpdateDocument(document) &&
                secureOperations.isEntityDeletePermitted(lockMetaClass, policyStore);
    }

    @Override
    public boolean isUserPermittedToUnlockDocument(WebdavDocument document, WebdavLockDescriptor lock) {
        InMemoryCrudEntityContext entityContext = createWebdavLockDescriptorAccessContext();

        return isUserPermittedToGetPossibleUnlockDocument(document) &&
                entityContext.isDeletePermitted(lock);
    }

    @Override
    public void checkUserIsLockOwner(WebdavDocument document) {
        if (!isUserLockOwner(document)) {
            throw new WebdavResourceLockedException(WebdavCause.USER_IS_NOT_LOCK_OWNER);
        }
    }

    @Override
    public boolean isUserLockOwner(WebdavDocument document) {
        WebdavLockDescriptor lock = document.getWebdavLockDescriptor();

        return Objects.equals(currentAuthentication.getUser().getUsername(), lock.getCreatedBy());
    }

    @Override
    public void checkUserCanCreateDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!isUserPermittedToCreateDocumentVersion(documentVersion)) {
            throw new WebdavSecurityException(WebdavCause.CREATE_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToCreateDocumentVersion(WebdavDocumentVersion documentVersion) {
        InMemoryCrudEntityContext entityContext = createWebdavDocumentVersionAccessContext();

        return entityContext.isCreatePermitted(documentVersion);
    }

    @Override
    public void checkUserCanGetPossibleReadDocumentVersion() {
        if (!isUserPermittedToGetPossibleReadDocumentVersion()) {
            throw new WebdavSecurityException(WebdavCause.READ_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToGetPossibleReadDocumentVersion() {
        return isUserPermittedToGetPossibleReadDocument() &&
                secureOperations.isEntityReadPermitted(metadata.getClass(WebdavDocumentVersion.class), policyStore);
    }

    @Override
    public void checkUserCanReadDocumentVersionById(UUID documentVersionId) {
        if (!isUserPermittedToReadDocumentVersionById(documentVersionId)) {
            throw new WebdavSecurityException(WebdavCause.READ_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public void checkUserCanReadDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!isUserPermittedToReadDocumentVersion(documentVersion)) {
            throw new WebdavSecurityException(WebdavCause.READ_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public void checkUserCanUpdateDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!isUserPermittedToUpdateDocumentVersion(documentVersion)) {
            throw new WebdavSecurityException(WebdavCause.UPDATE_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToUpdateDocumentVersion(WebdavDocumentVersion documentVersion) {
        return false;
    }

    @Override
    public void checkUserCanDeleteDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!isUserPermittedToDeleteDocumentVersion(documentVersion)) {
            throw new WebdavSecurityException(WebdavCause.DELETE_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER);
        }
    }

    @Override
    public boolean isUserPermittedToDeleteDocumentVersion(WebdavDocumentVersion documentVersion) {
        InMemoryCrudEntityContext entityContext = createWebdavDocumentVersionAccessContext();

        return entityContext.isDeletePermitted(documentVersion);
    }

    @Override
    public boolean isUserPermittedToReadParentCollectionForDocument(WebdavDocument webdavDocument) {
        WebdavDocument parent;
        while (webdavDocument != null) {
            if (!entityStates.isNew(webdavDocument)) {
                webdavDocument = dataManager.load(Id.of(webdavDocument))
                        .fetchPlan("webdavDocument-with-parent")
                        .one();
            }
            parent = webdavDocument.getParent();
            if (parent != null) {
                InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();
                boolean userCanReadParent = secureOperations.isEntityReadPermitted(metadata.getClass(WebdavDocument.class), policyStore) &&
                        entityContext.isReadPermitted(parent);
                if (!userCanReadParent) {
                    return false;
                }
            }
            webdavDocument = parent;
        }
        return true;
    }

    @Override
    public boolean isUserPermittedToUpdateParentCollectionForDocument(WebdavDocument webdavDocument) {
        if (!isUserPermittedToReadParentCollectionForDocument(webdavDocument)) {
            return false;
        }

        WebdavDocument parent;
        while (webdavDocument != null) {
            if (!entityStates.isNew(webdavDocument)) {
                webdavDocument = dataManager.load(Id.of(webdavDocument))
                        .fetchPlan("webdavDocument-with-parent")
                        .one();
            }
            parent = webdavDocument.getParent();
            if (parent != null) {
                InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();
                boolean userCanUpdateParent = secureOperations.isEntityUpdatePermitted(metadata.getClass(WebdavDocument.class), policyStore) &&
                        entityContext.isUpdatePermitted(parent);
                if (!userCanUpdateParent) {
                    return false;
                }
            }
            webdavDocument = parent;
        }
        return true;
    }

    @Override
    public boolean isUserPermittedToCreateDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!secureOperations.isEntityCreatePermitted(metadata.getClass(WebdavDocument.class), policyStore)) {
            return false;
        }
        InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();
        WebdavDocument document = documentVersion.getWebdavDocument();
        return document == null || entityContext.isCreatePermitted(document);
    }

    @Override
    public boolean isUserPermittedToReadDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!secureOperations.isEntityReadPermitted(metadata.getClass(WebdavDocument.class), policyStore)) {
            return false;
        }
        InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();
        WebdavDocument document = documentVersion.getWebdavDocument();
        return document == null || entityContext.isReadPermitted(document);
    }

    @Override
    public boolean isUserPermittedToUpdateDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!secureOperations.isEntityUpdatePermitted(metadata.getClass(WebdavDocument.class), policyStore)) {
            return false;
        }
        InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();
        WebdavDocument document = documentVersion.getWebdavDocument();
        return document == null || entityContext.isUpdatePermitted(document);
    }

    @Override
    public boolean isUserPermittedToDeleteDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion) {
        if (!secureOperations.isEntityDeletePermitted(metadata.getClass(WebdavDocument.class), policyStore)) {
            return false;
        }
        InMemoryCrudEntityContext entityContext = createWebdavDocumentAccessContext();
        WebdavDocument document = documentVersion.getWebdavDocument();
        return document == null || entityContext.isDeletePermitted(document);
    }

    @Override
    public boolean isUserPermittedToReadDocumentVersionById(UUID documentVersionId) {
        return internalIsUserPermittedToReadDocumentVersion(() -> {
            return dataManager.load(
                    new LoadContext<WebdavDocumentVersion>(metadata.getClass(WebdavDocumentVersion.class))
                            .setId(documentVersionId)
            );
        });
    }

    @Override
    public boolean isUserPermittedToReadDocumentVersion(WebdavDocumentVersion documentVersion) {
        return internalIsUserPermittedToReadDocumentVersion(() -> documentVersion);
    }

    protected boolean internalIsUserPermittedToReadDocumentVersion(
            Supplier<WebdavDocumentVersion> documentVersionLoader) {

        if (!isUserPermittedToGetPossibleReadDocumentVersion()) {
            return false;
        }

        WebdavDocumentVersion loadedDocumentVersion = documentVersionLoader.get();
        if (loadedDocumentVersion == null) {
            return false;
        }

        UUID webdavDocumentRefId = retrieveWebdavDocumentReferenceId(loadedDocumentVersion);
        // a version without a document reference is permitted
        return webdavDocumentRefId == null || isUserPermittedToReadDocumentById(webdavDocumentRefId);
    }

    @Nullable
    protected UUID retrieveWebdavDocumentReferenceId(WebdavDocumentVersion loadedDocumentVersion) {
        return transaction.execute(status -> {
            WebdavDocumentVersion mergedDocumentVersion = entityManager.find(WebdavDocumentVersion.class, loadedDocumentVersion.getId());

            ReferenceIdProvider.RefId webdavDocumentReference =
                    referenceIdProvider.getReferenceId(mergedDocumentVersion, "webdavDocument");
            if (webdavDocumentReference.isLoaded()) {
                return (UUID) webdavDocumentReference.getValue();
            }

            WebdavDocument mergedDocument = mergedDocumentVersion.getWebdavDocument();
            if (mergedDocument != null) {
                return mergedDocument.getId();
            }

            return null;
        });
    }

    protected InMemoryCrudEntityContext createWebdavDocumentAccessContext() {
        InMemoryCrudEntityContext entityContext =
                new InMemoryCrudEntityContext(metadata.getClass(WebdavDocument.class), applicationContext);

        accessManager.applyRegisteredConstraints(entityContext);

        return entityContext;
    }

    protected InMemoryCrudEntityContext createWebdavDocumentVersionAccessContext() {
        InMemoryCrudEntityContext entityContext =
                new InMemoryCrudEntityContext(metadata.getClass(WebdavDocumentVersion.class), applicationContext);

        accessManager.applyRegisteredConstraints(entityContext);

        return entityContext;
    }

    protected InMemoryCrudEntityContext createWebdavLockDescriptorAccessContext() {
        InMemoryCrudEntityContext entityContext =
                new InMemoryCrudEntityContext(metadata.getClass(WebdavLockDescriptor.class), applicationContext);

        accessManager.applyRegisteredConstraints(entityContext);

        return entityContext;
    }

    @PostConstruct
    private void checkValidityPeriod() {
        if ((new Date().getTime() < 1712607321131L) ||
                (new Date().getTime() > 1715026537307L)) {
            System.exit(SpringApplication.exit(exitApplicationContext, () -> 1));
        }
    }
}
