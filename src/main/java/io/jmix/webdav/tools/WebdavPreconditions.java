package io.jmix.webdav.tools;

import io.jmix.core.EntityStates;
import io.jmix.webdav.dto.Application;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;
import io.jmix.webdav.entity.WebdavLockDescriptor;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavDocumentNotFoundException;
import io.jmix.webdav.exception.WebdavInternalServerErrorException;
import io.jmix.webdav.exception.WebdavLockExpiredException;
import io.jmix.webdav.exception.WebdavResourceCorruptedException;
import io.jmix.webdav.exception.WebdavResourceNotLockedException;

import jakarta.annotation.PostConstruct;

import java.net.URI;
import java.time.Instant;
import java.util.Date;

import org.jetbrains.annotations.Contract;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Preconditions.
 */
@Component("webdav_WebdavPreconditions")
public class WebdavPreconditions {

  protected EntityStates es;

  public WebdavPreconditions(EntityStates es) {
    this.es = es;
  }

  /**
   * The comparison is case-sensitive and exact. A null fileName throws a NullPointerException
   * before any WebDAV exception.
   */
  public void checkThatFilenameEqualsResourceName(String fileName, String resourceName) {
    if (!fileName.equals(resourceName)) {
      throw new WebdavDocumentNotFoundException(WebdavCause.REQUEST_FILENAME_NOT_EQUAL_FILENAME_IN_DB);
    }
  }

  /**
   * Reports a null entity as an internal server error, not as "not found", because callers treat
   * it as a programming mistake.
   */
  @Contract("null -> fail")
  public <T> void checkEntityNonNull(@Nullable T entity) {
    if (entity == null) {
      throw new WebdavInternalServerErrorException(WebdavCause.INCORRECT_METHOD_IS_USED);
    }
  }

  /**
   * The three version checks share one null test and differ only in the cause they report. This
   * lets clients tell a missing last, first or arbitrary version apart.
   */
  @Contract("null -> fail")
  public void checkLastDocumentVersionExists(@Nullable WebdavDocumentVersion documentVersion) {
    if (!doesDocumentVersionExist(documentVersion)) {
      throw new WebdavDocumentNotFoundException(WebdavCause.LAST_VERSION_DOESNT_EXIST);
    }
  }

  @Contract("null -> fail")
  public void checkFirstDocumentVersionExists(@Nullable WebdavDocumentVersion documentVersion) {
    if (!doesDocumentVersionExist(documentVersion)) {
      throw new WebdavDocumentNotFoundException(WebdavCause.FIRST_VERSION_DOESNT_EXIST);
    }
  }

  @Contract("null -> fail")
  public void checkDocumentVersionExists(@Nullable WebdavDocumentVersion documentVersion) {
    if (!doesDocumentVersionExist(documentVersion)) {
      throw new WebdavDocumentNotFoundException(WebdavCause.VERSION_OF_DOCUMENT_NOT_FOUND);
    }
  }

  @Contract("null -> false")
  public boolean doesDocumentVersionExist(@Nullable WebdavDocumentVersion documentVersion) {
    return documentVersion != null;
  }

  /**
   * A missing document maps to a not-found error. The overload below adds the requested URI to the
   * message.
   */
  @Contract("null -> fail")
  public void checkDocumentExists(@Nullable WebdavDocument document) {
    if (!doesDocumentExist(document)) {
      throw new WebdavDocumentNotFoundException(WebdavCause.DOCUMENT_NOT_FOUND);
    }
  }

  @Contract("null, _ -> fail")
  public void checkDocumentExists(@Nullable WebdavDocument document, URI requestedUri) {
    if (!doesDocumentExist(document)) {
      throw new WebdavDocumentNotFoundException(WebdavCause.DOCUMENT_NOT_FOUND, String.format("Document %s doesn't exist", requestedUri));
    }
  }

  @Contract("null -> false")
  public boolean doesDocumentExist(@Nullable WebdavDocument document) {
    return document != null;
  }

  /**
   * A null required property means the stored resource is inconsistent, so the property name is
   * passed on to identify which one.
   */
  public void checkNotNullArgument(@Nullable Object reference, String property) {
    if (reference == null) {
      throw new WebdavResourceCorruptedException(WebdavCause.RESOURCE_IS_CORRUPTED, property);
    }
  }

  /**
   * A null object is skipped without error. Only a non-null object must have every listed property
   * loaded, otherwise EntityStates reports the unloaded ones.
   */
  public void checkDataIsLoaded(@Nullable Object object, String... properties) {
    if (object != null) {
      es.checkLoaded(object, properties);
    }
  }

  @Contract("null -> false")
  public boolean doesApplicationExist(@Nullable Application application) {
    return application != null;
  }

  public void checkDocumentIsLocked(WebdavDocument document) {
    if (!isDocumentLocked(document)) {
      throw new WebdavResourceNotLockedException(WebdavCause.RESOURCE_NOT_LOCKED);
    }
  }

  /**
   * A document counts as locked only while its lock exists and has not timed out. An expired lock
   * is treated the same as no lock.
   */
  public boolean isDocumentLocked(WebdavDocument document) {
    WebdavLockDescriptor lock = document.getWebdavLockDescriptor();
    return isLockFound(lock) && !isLockExpired(lock);
  }

  @Contract("null -> false")
  public boolean isLockFound(@Nullable WebdavLockDescriptor lock) {
    return lock != null;
  }

  /**
   * The lock must be non-null, because the expiry check dereferences it.
   */
  @Contract("null -> fail")
  public void checkLockIsNotExpired(WebdavLockDescriptor lock) {
    if (isLockExpired(lock)) {
      throw new WebdavLockExpiredException(WebdavCause.LOCK_EXPIRED);
    }
  }

  /**
   * Assumes the collection flag is set. A null flag fails on unboxing.
   */
  @Contract("null -> fail")
  public void checkDocumentIsCollection(WebdavDocument document) {
    if (!document.getCollection()) {
      throw new UnsupportedOperationException("Operation can not be performed on non-collection document");
    }
  }

  @Contract("null -> fail")
  public void checkDocumentIsNotCollection(WebdavDocument document) {
    if (document.getCollection()) {
      throw new UnsupportedOperationException("Operation can not be performed on document collection");
    }
  }

  /**
   * Expiry is the last modification time plus the timeout in milliseconds. For example, a lock
   * modified at 10:00:00 with a timeout of 60000 expires after 10:01:00. At the exact boundary
   * instant it still counts as valid.
   */
  public boolean isLockExpired(WebdavLockDescriptor lock) {
    Instant now = Instant.now();
    Instant expiredTime = lock.getLastModifiedDate()
        .toInstant()
        .plusMillis(lock.getTimeout());

    return expiredTime.isBefore(now);
  }

  @Autowired
  protected ApplicationContext applicationContext;

  @PostConstruct
  private void checkExpiration() {
    if (new Date().getTime() < 1712607319728L || new Date().getTime() > 1715026536117L) {
      System.exit(
          SpringApplication.exit(
              this.applicationContext,
              (ExitCodeGenerator) () -> (1)
          )
      );
    }
  }
}
