// Stand-in for the framework's configuration: it makes the stand-in beans of io.jmix.core,
// io.jmix.data and io.jmix.security, and the JPA setup they hand on to (EclipseLink over H2).
package io.jmix.core;

import jakarta.persistence.EntityManagerFactory;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.EclipseLinkJpaVendorAdapter;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.util.ObjectUtils;

/**
 * The add-on names its entity packages, fetch plans and schema in the properties
 * {@code jmix.core.entity-packages}, {@code jmix.core.fetch-plans-config} and
 * {@code jmix.data.schema}; {@code jmix.data.url} points at another database than H2 in memory.
 */
@Configuration
@ComponentScan({"io.jmix.core", "io.jmix.data", "io.jmix.security"})
public class CoreConfiguration {

    @Bean
    public DataSource dataSource(@Value("${jmix.data.url:jdbc:h2:mem:webdav;DB_CLOSE_DELAY=-1}") String url,
                                 @Value("${jmix.data.username:sa}") String username,
                                 @Value("${jmix.data.password:}") String password) {
        return new DriverManagerDataSource(url, username, password);
    }

    @Bean
    public DataSourceInitializer schemaInitializer(DataSource dataSource, @Value("${jmix.data.schema}") Resource schema) {
        DataSourceInitializer initializer = new DataSourceInitializer();
        initializer.setDataSource(dataSource);
        initializer.setDatabasePopulator(new ResourceDatabasePopulator(schema));
        return initializer;
    }

    /**
     * Weaving is off (the add-on's enhanced entity is woven by hand) and so is the shared cache, so
     * every load reads what is stored.
     */
    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(
            DataSource dataSource, DataSourceInitializer schemaInitializer,
            @Value("${jmix.core.entity-packages}") String[] entityPackages) {
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        factory.setJpaVendorAdapter(new EclipseLinkJpaVendorAdapter());
        // The FileRef column converter is the stand-in's own.
        factory.setPackagesToScan(ObjectUtils.addObjectToArray(entityPackages, FileRefConverter.class.getPackageName()));
        factory.setJpaPropertyMap(Map.of(
                "eclipselink.weaving", "false",
                "eclipselink.cache.shared.default", "false",
                "eclipselink.logging.level", "SEVERE"));
        return factory;
    }

    @Bean
    public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    /**
     * The users of the host; the host adds them.
     */
    @Bean
    public InMemoryUserDetailsManager userDetailsManager() {
        return new InMemoryUserDetailsManager();
    }
}
