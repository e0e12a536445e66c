package io.jmix.webdav;

import io.jmix.core.AccessManager;
import io.jmix.core.CoreConfiguration;
import io.jmix.core.DataManager;
import io.jmix.core.EntityStates;
import io.jmix.core.FetchPlanRepository;
import io.jmix.core.FileRef;
import io.jmix.core.FileStorageLocator;
import io.jmix.core.Id;
import io.jmix.core.Metadata;
import io.jmix.core.UnconstrainedDataManager;
import io.jmix.core.security.CurrentAuthentication;
import io.jmix.core.security.UserRepository;
import io.jmix.data.ReferenceIdProvider;
import io.jmix.security.constraint.PolicyStore;
import io.jmix.security.constraint.PolicyStore.Operation;
import io.jmix.security.constraint.SecureOperations;
import io.jmix.webdav.entity.WebdavDocument;
import io.jmix.webdav.entity.WebdavLockDescriptor;
import io.jmix.webdav.exception.WebdavCause;
import io.jmix.webdav.exception.WebdavException;
import io.jmix.webdav.service.impl.WebdavDocumentVersionsManagementServiceImpl;
import io.jmix.webdav.service.impl.WebdavDocumentsManagementServiceImpl;
import io.jmix.webdav.service.impl.WebdavRawLinksManagementServiceImpl;
import io.jmix.webdav.service.impl.WebdavUrlManagementServiceImpl;
import io.jmix.webdav.service.impl.WebdavUserDetailsServiceImpl;
import io.jmix.webdav.service.impl.WebdavUserManagementServiceImpl;
import io.jmix.webdav.tools.DigestAuthUtils;
import io.jmix.webdav.tools.WebdavNaturalVersionIdGenerator;
import io.jmix.webdav.tools.WebdavPreconditions;
import io.jmix.webdav.tools.WebdavResourceUriTools;
import io.jmix.webdav.tools.WebdavTools;
import io.jmix.webdav.tools.impl.WebdavSecurityToolsImpl;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The stand-in framework in a Spring context that holds none of the add-on's components; the
 * add-on's classes are created here with new and autowireBean, joined as WebdavConfiguration
 * joins them, so that no validity check runs.
 */
@SpringJUnitConfig(WebdavTestSupport.Config.class)
public abstract class WebdavTestSupport {

    @Configuration
    @Import(CoreConfiguration.class)
    @PropertySource({"classpath:io/jmix/webdav/module.properties", "classpath:test.properties"})
    static class Config {

        @Bean
        ApplicationListener<ApplicationEvent> eventRecorder() {
            return event -> {
                if (event.getSource() instanceof WebdavDocument) {
                    EVENTS.add(event);
                }
            };
        }
    }

    /**
     * The events published in the test context, which the documents service publishes to.
     */
    protected static final List<ApplicationEvent> EVENTS = new ArrayList<>();

    @Autowired
    protected ConfigurableApplicationContext context;
    @Autowired
    protected DataManager dataManager;
    @Autowired
    protected UnconstrainedDataManager unconstrainedDataManager;
    @Autowired
    protected Metadata metadata;
    @Autowired
    protected EntityStates entityStates;
    @Autowired
    protected FetchPlanRepository fetchPlanRepository;
    @Autowired
    protected FileStorageLocator fileStorageLocator;
    @Autowired
    protected PolicyStore policyStore;
    @Autowired
    protected InMemoryUserDetailsManager users;
    @Autowired
    protected UserRepository userRepository;
    @Autowired
    protected DataSource dataSource;
    protected JdbcTemplate jdbc;

    protected WebdavProperties properties;
    protected WebdavTools tools;
    protected WebdavPreconditions preconditions;
    protected WebdavResourceUriTools uriTools;
    protected WebdavNaturalVersionIdGenerator versionIdGenerator;
    protected WebdavSecurityToolsImpl securityTools;
    protected DigestAuthUtils digestAuthUtils;
    protected WebdavUserDetailsServiceImpl userDetailsService;
    protected WebdavUserManagementServiceImpl userManagementService;
    protected WebdavDocumentsManagementServiceImpl documents;
    protected WebdavDocumentVersionsManagementServiceImpl versions;
    protected WebdavUrlManagementServiceImpl urls;
    protected WebdavRawLinksManagementServiceImpl links;

    @BeforeEach
    void createAddon() {
        jdbc = new JdbcTemplate(dataSource);
        properties = Binder.get(context.getEnvironment()).bind("webdav", Bindable.ofInstance(new WebdavProperties())).get();
        tools = addon(new WebdavTools(dataManager, properties, fileStorageLocator, entityStates));
        preconditions = addon(new WebdavPreconditions(entityStates));
        uriTools = addon(new WebdavResourceUriTools());
        versionIdGenerator = addon(new WebdavNaturalVersionIdGenerator());
        securityTools = addon(new WebdavSecurityToolsImpl(dataManager, entityStates, metadata,
                context.getBean(SecureOperations.class), policyStore, context.getBean(AccessManager.class),
                context.getBean(CurrentAuthentication.class), context.getBean(ReferenceIdProvider.class), context));
        digestAuthUtils = new DigestAuthUtils(properties);
        userDetailsService = addon(new WebdavUserDetailsServiceImpl());
        userManagementService = addon(new WebdavUserManagementServiceImpl(userRepository, digestAuthUtils,
                unconstrainedDataManager, metadata, userDetailsService));
        documents = new WebdavDocumentsManagementServiceImpl(dataManager, unconstrainedDataManager, metadata,
                fetchPlanRepository, properties, tools, uriTools, preconditions, securityTools, versionIdGenerator, context);
        versions = new WebdavDocumentVersionsManagementServiceImpl(dataManager, metadata, fetchPlanRepository);
        urls = addon(new WebdavUrlManagementServiceImpl(properties, tools, securityTools, documents, versions,
                fetchPlanRepository));
        links = new WebdavRawLinksManagementServiceImpl(dataManager, metadata, properties, tools, preconditions,
                securityTools, documents, urls);
        EVENTS.clear();
    }

    @AfterEach
    void clean() {
        SecurityContextHolder.clearContext();
        policyStore.clear();
        jdbc.execute("set referential_integrity false");
        for (String table : new String[]{"WEBDAV_LINK", "WEBDAV_LOCK_DESCRIPTOR", "WEBDAV_DOCUMENT_VERSION",
                "WEBDAV_DOCUMENT", "WEBDAV_CREDENTIALS"}) {
            jdbc.execute("delete from " + table);
        }
        jdbc.execute("set referential_integrity true");
    }

    protected <T> T addon(T component) {
        context.getAutowireCapableBeanFactory().autowireBean(component);
        return component;
    }

    /**
     * Authenticates a user with the given roles, creating the user on first use.
     */
    protected UserDetails login(String username, String... roles) {
        if (!users.userExists(username)) {
            users.createUser(User.withUsername(username).password("{noop}secret").authorities(roles).build());
        }
        UserDetails user = users.loadUserByUsername(username);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        return user;
    }

    /**
     * Grants the role every operation on every entity of the add-on.
     */
    protected void grantAll(String role) {
        for (String entity : new String[]{"webdav_WebdavDocument", "webdav_WebdavDocumentVersion",
                "webdav_WebdavLockDescriptor", "webdav_WebdavLink", "webdav_WebdavCredentials"}) {
            policyStore.grant(role, entity, Operation.values());
        }
    }

    /**
     * Stores collections and documents (a name with a dot) as a user who may do everything, then
     * logs out.
     */
    protected WebdavDocument[] store(String... paths) {
        login("admin", "admin");
        grantAll("admin");
        WebdavDocument[] stored = new WebdavDocument[paths.length];
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            WebdavDocument parent = path.lastIndexOf('/') == 0 ? null
                    : documents.retrieveDocumentByWebdavDocumentUriNN(URI.create(uriTools.encodeSpaces(path.substring(0, path.lastIndexOf('/')))));
            String name = path.substring(path.lastIndexOf('/') + 1);
            stored[i] = name.contains(".")
                    ? documents.createVersioningDocumentByFileRef(file(name, path), parent)
                    : documents.createDocumentCollection(name, parent);
        }
        SecurityContextHolder.clearContext();
        EVENTS.clear();
        return stored;
    }

    /**
     * The lock of a stored document, loaded without its document.
     */
    protected WebdavLockDescriptor storeLock() {
        WebdavDocument document = store("/plan.docx")[0];
        login("alice", "editor");
        grantAll("editor");
        return dataManager.load(Id.of(documents.lockDocumentByWebdavDocument(document).getWebdavLockDescriptor())).one();
    }

    protected static <E extends WebdavException> E assertRefused(Class<E> type, WebdavCause cause, Executable operation) {
        E exception = assertThrows(type, operation);
        assertEquals(cause, exception.getWebdavCause());
        return exception;
    }

    protected FileRef file(String name, String content) {
        return fileStorageLocator.getDefault().saveStream(name, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }
}
