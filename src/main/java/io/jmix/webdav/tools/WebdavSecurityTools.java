package io.jmix.webdav.tools;

import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.entity.WebdavLockDescriptor;

import java.util.UUID;

/**
 * Checking methods.
 */
public interface WebdavSecurityTools {

  void checkUserCanReadDocumentById(UUID documentId);

  boolean isUserPermittedToReadDocumentById(UUID documentId);

  void checkUserCanReadDocument(WebdavDocument document);

  boolean isUserPermittedToReadDocument(WebdavDocument document);

  void checkUserCanReadDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

  boolean isUserPermittedToReadDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

  boolean isUserPermittedToCreateDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

  boolean isUserPermittedToUpdateDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

  boolean isUserPermittedToDeleteDocumentByWebdavDocumentVersion(WebdavDocumentVersion documentVersion);

  /**
   * The "GetPossible" methods take no version or lock. They decide whether the action could be
   * offered at all, before a concrete version or lock is known.
   */
  void checkUserCanGetPossibleReadDocument();

  boolean isUserPermittedToGetPossibleReadDocument();

  void checkUserCanGetPossibleUpdateDocument(WebdavDocument document);

  boolean isUserPermittedToGetPossibleUpdateDocument(WebdavDocument document);

  void checkUserCanUpdateDocument(WebdavDocument document, WebdavDocumentVersion documentVersion);

  boolean isUserPermittedToUpdateDocument(WebdavDocument document, WebdavDocumentVersion documentVersion);

  void checkUserCanCreateDocument(WebdavDocument document);

  boolean isUserPermittedToCreateDocument(WebdavDocument document);

  void checkUserCanDeleteDocument(WebdavDocument document);

  boolean isUserPermittedToDeleteDocument(WebdavDocument document);

  void checkUserCanGetPossibleLockDocument(WebdavDocument document);

  boolean isUserPermittedToGetPossibleLockDocument(WebdavDocument document);

  void checkUserCanLockDocument(WebdavDocument document, WebdavLockDescriptor lock);

  boolean isUserPermittedToLockDocument(WebdavDocument document, WebdavLockDescriptor lock);

  /**
   * Unlocking has no parameterless "possible" check. Only its boolean query exists alongside the
   * concrete check.
   */
  void checkUserCanUnlockDocument(WebdavDocument document, WebdavLockDescriptor lock);

  boolean isUserPermittedToGetPossibleUnlockDocument(WebdavDocument document);

  boolean isUserPermittedToUnlockDocument(WebdavDocument document, WebdavLockDescriptor lock);

  /**
   * Lock ownership is decided from the document alone, using the lock it currently carries.
   */
  void checkUserIsLockOwner(WebdavDocument document);

  boolean isUserLockOwner(WebdavDocument document);

  void checkUserCanCreateDocumentVersion(WebdavDocumentVersion documentVersion);

  boolean isUserPermittedToCreateDocumentVersion(WebdavDocumentVersion documentVersion);

  void checkUserCanReadDocumentVersionById(UUID documentVersionId);

  boolean isUserPermittedToReadDocumentVersionById(UUID documentVersionId);

  void checkUserCanReadDocumentVersion(WebdavDocumentVersion documentVersion);

  boolean isUserPermittedToReadDocumentVersion(WebdavDocumentVersion documentVersion);

  void checkUserCanGetPossibleReadDocumentVersion();

  boolean isUserPermittedToGetPossibleReadDocumentVersion();

  void checkUserCanUpdateDocumentVersion(WebdavDocumentVersion documentVersion);

  boolean isUserPermittedToUpdateDocumentVersion(WebdavDocumentVersion documentVersion);

  void checkUserCanDeleteDocumentVersion(WebdavDocumentVersion documentVersion);

  boolean isUserPermittedToDeleteDocumentVersion(WebdavDocumentVersion documentVersion);

  /**
   * These concern the document's parent collection, not the document itself. Creating or moving an
   * entry depends on rights to the enclosing collection.
   */
  boolean isUserPermittedToReadParentCollectionForDocument(WebdavDocument document);

  boolean isUserPermittedToUpdateParentCollectionForDocument(WebdavDocument document);

}
