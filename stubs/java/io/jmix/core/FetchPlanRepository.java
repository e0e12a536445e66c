// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

import io.jmix.core.metamodel.model.MetaClass;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 * Named fetch plans, read from the properties file that the add-on names in
 * {@code jmix.core.fetch-plans-config}: a key {@code entityName/planName}, a value of
 * comma-separated property paths.
 */
@Component
public class FetchPlanRepository {

    protected Properties plans = new Properties();

    public FetchPlanRepository(@Value("${jmix.core.fetch-plans-config}") Resource config) throws IOException {
        try (InputStream in = config.getInputStream()) {
            plans.load(in);
        }
    }

    public FetchPlan getFetchPlan(Class<?> entityClass, String name) {
        String properties = plans.getProperty(new MetaClass<>(entityClass).getName() + "/" + name);
        if (properties == null) {
            throw new IllegalArgumentException("Fetch plan '" + name + "' not found for " + entityClass.getName());
        }
        List<String> paths = Arrays.stream(properties.split(","))
                .map(String::trim)
                .filter(path -> !path.isEmpty())
                .toList();
        return new FetchPlan(paths);
    }
}
