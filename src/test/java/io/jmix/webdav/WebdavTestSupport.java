package io.jmix.webdav;

import io.jmix.core.CoreConfiguration;
import io.jmix.core.DataManager;
import io.jmix.core.EntityStates;
import io.jmix.core.FetchPlanRepository;
import io.jmix.core.FileRef;
import io.jmix.core.FileStorageLocator;
import io.jmix.core.Metadata;
import io.jmix.core.UnconstrainedDataManager;
import io.jmix.security.constraint.PolicyStore;
import io.jmix.security.constraint.PolicyStore.Operation;
import io.jmix.webdav.tools.WebdavPreconditions;
import io.jmix.webdav.tools.WebdavTools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.ConfigurableApplicationContext;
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
    }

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
    protected DataSource dataSource;
    protected JdbcTemplate jdbc;

    protected WebdavProperties properties;
    protected WebdavTools tools;
    protected WebdavPreconditions preconditions;

    @BeforeEach
    void createAddon() {
        jdbc = new JdbcTemplate(dataSource);
        properties = Binder.get(context.getEnvironment()).bind("webdav", Bindable.ofInstance(new WebdavProperties())).get();
        tools = addon(new WebdavTools(dataManager, properties, fileStorageLocator, entityStates));
        preconditions = addon(new WebdavPreconditions(entityStates));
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

    protected FileRef file(String name, String content) {
        return fileStorageLocator.getDefault().saveStream(name, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }
}
