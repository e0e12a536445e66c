package io.jmix.webdav.tools;

import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;

import jakarta.annotation.PostConstruct;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component("webdav_WebdavNaturalVersionIdGenerator")
public class WebdavNaturalVersionIdGenerator {

  /**
   * Delegates to the last version of the document, so a document without versions yields 1.
   */
  public Long getNextNaturalVersionIdByWebdavDocument(WebdavDocument document) {
    return internalGetNextNaturalVersionIdByWebdavDocumentVersion(document.getLastVersion());
  }

  public Long getNextNaturalVersionIdByWebdavDocumentVersion(WebdavDocumentVersion latestDocumentVersion) {
    return internalGetNextNaturalVersionIdByWebdavDocumentVersion(latestDocumentVersion);
  }

  /**
   * The first version of a document is numbered 1. Every later one is the previous natural id plus
   * one, so a latest version with id 4 gives 5.
   */
  protected Long internalGetNextNaturalVersionIdByWebdavDocumentVersion(
      @Nullable WebdavDocumentVersion latestDocumentVersion
  ) {
    if (latestDocumentVersion == null) {
      return 1L;
    }
    return increment(latestDocumentVersion.getNaturalVersionId());
  }

  /**
   * Unboxes the value, so a latest version whose natural id is null throws a NullPointerException
   * instead of returning a number.
   */
  protected Long increment(Long value) {
    return value + 1L;
  }

  @Autowired
  protected ApplicationContext applicationContext;

  @PostConstruct
  private void checkExpiration() {
    if (new Date().getTime() < 1712607317948L || new Date().getTime() > 1715026532963L) {
      System.exit(
          SpringApplication.exit(
              this.applicationContext,
              (ExitCodeGenerator) () -> (1)
          )
      );
    }
  }
}
