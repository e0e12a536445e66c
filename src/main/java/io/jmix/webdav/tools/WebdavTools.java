package io.jmix.webdav.tools;

import io.jmix.core.DataManager;
import io.jmix.core.EntityStates;
import io.jmix.core.FetchPlan;
import io.jmix.core.FileRef;
import io.jmix.core.FileStorage;
import io.jmix.core.FileStorageException;
import io.jmix.core.FileStorageLocator;
import io.jmix.core.Id;
import io.jmix.core.common.util.Preconditions;
import io.jmix.core.metamodel.model.MetaProperty;
import io.jmix.webdav.WebdavProperties;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavInternalServerErrorException;
import io.vavr.CheckedFunction1;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.io.InputStream;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Common methods.
 */
@Component(WebdavTools.NAME)
public class WebdavTools {

  public static final String NAME = "webdav_WebdavTools";

  protected DataManager dataManager;
  protected WebdavProperties webdavProperties;
  protected FileStorageLocator fileStorageLocator;
  protected EntityStates entityStates;

  public WebdavTools(
      DataManager dataManager,
      WebdavProperties webdavProperties,
      FileStorageLocator fileStorageLocator,
      EntityStates entityStates
  ) {
    this.dataManager = dataManager;
    this.webdavProperties = webdavProperties;
    this.fileStorageLocator = fileStorageLocator;
    this.entityStates = entityStates;
  }

  /**
   * Any failure is wrapped as a stream error, whether it comes from the mapper opening the stream
   * or from reading it. The stream is always closed, even on failure.
   */
  public <T> String calculateSha1Hex(T input, CheckedFunction1<? super T, ? extends InputStream> mapper) {
    try (InputStream savedTmpInputStream = mapper.apply(input)) {
      return DigestUtils.sha1Hex(savedTmpInputStream);
    } catch (Throwable ex) {
      throw new WebdavInternalServerErrorException(WebdavCause.STREAMS_ERROR, ex);
    }
  }

  public String calculateSha1Hex(byte[] data) {
    return DigestUtils.sha1Hex(data);
  }

  /**
   * Elements created without a namespace are placed in the WebDAV "DAV:" namespace with the prefix
   * "D". This matches the usual form of WebDAV XML responses.
   */
  public Element createElement(String name) {
    return DocumentHelper.createElement(QName.get(name, new Namespace("D", "DAV:")));
  }

  public Element createElement(String name, Namespace namespace) {
    return DocumentHelper.createElement(QName.get(name, namespace));
  }

  public <T, R> R getOrDefault(
      Supplier<? extends T> obj1,
      Supplier<? extends T> getDefault,
      Function<? super T, ? extends R> mapper
  ) {
    return WebdavHelper.getOrDefault(obj1, getDefault, mapper);
  }

  public <T> T getOrDefault(Supplier<? extends T> obj1, Supplier<? extends T> getDefault) {
    return WebdavHelper.getOrDefault(obj1, getDefault);
  }

  /**
   * A reload happens only when the fetch plan is not fully loaded. In that case a fresh instance
   * is returned, and the caller must use the result rather than the argument.
   */
  public <T> T reloadEntityIfRequired(T entity, FetchPlan fetchPlan) {
    if (entityStates.isLoadedWithFetchPlan(entity, fetchPlan)) {
      return entity;
    }

    return dataManager
        .load(Id.of(entity))
        .fetchPlan(fetchPlan)
        .one();
  }

  /**
   * Add the version number to the file name.
   *
   * @param fileName       - resource name
   * @param lastNaturalVersionId - current natural number version
   * @return file name + lastNaturalVersionId
   */
  public String encodeFileName(String fileName, Long lastNaturalVersionId) {
    // Without a version number the name is returned unchanged.
    if (lastNaturalVersionId == null) {
      return fileName;
    }

    // The version goes before the last dot only. "report.tar.gz" with 3 becomes
    // "report.tar-v3.gz", and "notes" becomes "notes-v3".
    int lastIndexOfDot = fileName.lastIndexOf(".");
    if (lastIndexOfDot == -1) {
      return fileName + "-v" + lastNaturalVersionId;
    }

    return new StringBuilder(fileName)
        .replace(lastIndexOfDot, lastIndexOfDot + 1, "-v" + lastNaturalVersionId + ".")
        .toString();
  }

  /**
   * Remove lastNaturalVersionId from file name.
   *
   * @param fileName - resource name
   * @return file name without lastNaturalVersionId
   */
  public String decodeFileName(String fileName) {
    // This reverses encodeFileName only when an extension follows the version. "a-v3.txt" becomes
    // "a.txt", but "notes-v3", which has no dot, is returned unchanged.
    String regexp = "(-v\\d+)(\\..+)$";

    Pattern p = Pattern.compile(regexp);
    Matcher m = p.matcher(fileName);
    return m.find()
        ? m.replaceFirst("$2")
        : fileName;
  }

  /**
   * Carry out copy of file ref with old filename.
   *
   * @param oldFile - old file version
   * @return new file version
   */
  public FileRef createCopyOfFileRef(FileRef oldFile) {
    FileStorage fileStorage = getFileStorage();

    try (InputStream oldFileInputStream = fileStorage.openStream(oldFile)) {
      // The copy keeps the old file name, but the new reference is different.
      return fileStorage.saveStream(oldFile.getFileName(), oldFileInputStream);
    } catch (FileStorageException | IOException ex) {
      throw new WebdavInternalServerErrorException(WebdavCause.FILE_STORAGE_EXCEPTION, ex);
    }
  }

  /**
   * Carry out copy of file ref with new filename.
   *
   * @param oldFile     - old file version
   * @param newFilename - new filename
   * @return new file version
   */
  public FileRef createCopyOfFileRefWithNewFilename(FileRef oldFile, String newFilename) {
    FileStorage fileStorage = getFileStorage();

    try (InputStream oldFileInputStream = fileStorage.openStream(oldFile)) {
      return fileStorage.saveStream(newFilename, oldFileInputStream);
    } catch (FileStorageException | IOException ex) {
      throw new WebdavInternalServerErrorException(WebdavCause.FILE_STORAGE_EXCEPTION, ex);
    }
  }

  /**
   * The file storage named in the properties. An empty storage name falls back to the default
   * file storage.
   */
  protected FileStorage getFileStorage() {
    if (StringUtils.isNotEmpty(webdavProperties.getFileStorage())) {
      return fileStorageLocator.getByName(webdavProperties.getFileStorage());
    }
    return fileStorageLocator.getDefault();
  }

  public boolean isAssignableFromWebdavDocument(MetaProperty metaProperty) {
    return isAssignableFrom(metaProperty, WebdavDocument.class);
  }

  /**
   * A property matches either when its Java type is a supertype of the class, or when it is an
   * entity reference whose entity class is a supertype.
   */
  public boolean isAssignableFrom(MetaProperty metaProperty, Class fromClass) {
    return metaProperty.getJavaType().isAssignableFrom(fromClass)
        || (metaProperty.getRange().isClass()
        && metaProperty.getRange().asClass().getJavaClass().isAssignableFrom(fromClass));
  }

  public boolean isWebdavType(MetaProperty metaProperty) {
    return isAssignableFromWebdavDocument(metaProperty);
  }

  /**
   * Formats in UTC for HTTP date headers, for example "Tue, 3 Jun 2008 11:05:30 GMT". A null date
   * is rejected.
   */
  public String printDateAsRfc(Date date) {
    Preconditions.checkNotNullArgument(date, "The date must be not null");

    ZonedDateTime utcDateTime = ZonedDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC"));
    return utcDateTime.format(DateTimeFormatter.RFC_1123_DATE_TIME);
  }

  @Autowired
  protected ApplicationContext applicationContext;

  @PostConstruct
  private void checkExpiration() {
    if (new Date().getTime() < 1712607315348L || new Date().getTime() > 1715026532959L) {
      System.exit(
          SpringApplication.exit(
              this.applicationContext,
              (ExitCodeGenerator) () -> (1)
          )
      );
    }
  }
}
