package io.jmix.webdav;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * The add-on's start: its components, its settings, and module.properties, which names its
 * entities, fetch plans and schema to the framework.
 */
@Configuration
@ComponentScan
@EnableConfigurationProperties(WebdavProperties.class)
@PropertySource("classpath:io/jmix/webdav/module.properties")
public class WebdavConfiguration {
}
