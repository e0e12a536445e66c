/*
 * Declares WebdavUrl lookups for documents and their versions, grouped as document URL,
 * concrete-version URL and last-version URL, each reachable by id or entity. It also resolves the
 * Application to use for a version and a protocol type. Every URL lookup is @Nullable, while
 * resolveEffectiveApplication is non-null under the package's @NonNullApi.
 */
package io.jmix.webdav.service;

import io.jmix.webdav.dto.Application;
import io.jmix.webdav.dto.ApplicationProtocolType;
import io.jmix.webdav.dto.WebdavUrl;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavDocumentVersion;

import java.util.UUID;

import org.springframework.lang.Nullable;

public interface WebdavUrlManagementService {

    @Nullable
    WebdavUrl retrieveDocumentUrlByWebdavDocumentId(UUID webdavDocumentId);

    @Nullable
    WebdavUrl retrieveDocumentUrlByWebdavDocument(WebdavDocument webdavDocument);

    @Nullable
    WebdavUrl retrieveDocumentUrlByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

    @Nullable
    WebdavUrl retrieveDocumentUrlByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion);

    /**
     * Concrete-version URLs can be reached from a version id or entity, or from a document plus a
     * natural version number.
     */
    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion);

    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentIdAndNaturalVersion(UUID webdavDocumentId,
                                                                            Long naturalVersion);

    @Nullable
    WebdavUrl retrieveConcreteVersionUrlByWebdavDocumentAndNaturalVersion(WebdavDocument webdavDocument,
                                                                          Long naturalVersion);

    /**
     * Last-version URLs accept a document or a version as the starting point.
     */
    @Nullable
    WebdavUrl retrieveLastVersionUrlByWebdavDocumentId(UUID webdavDocumentId);

    @Nullable
    WebdavUrl retrieveLastVersionUrlByWebdavDocument(WebdavDocument webdavDocument);

    @Nullable
    WebdavUrl retrieveLastVersionUrlByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

    @Nullable
    WebdavUrl retrieveLastVersionUrlByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion);

    /**
     * Takes the version together with an ApplicationProtocolType, and its return is declared
     * non-null.
     */
    Application resolveEffectiveApplication(WebdavDocumentVersion webdavDocumentVersion,
                                            ApplicationProtocolType applicationProtocolType);

}
