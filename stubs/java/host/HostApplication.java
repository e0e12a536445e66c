// Host example, not part of the add-on: a minimal Spring Boot application that loads the
// stand-in framework and the add-on, as an application that uses the add-on would.
package host;

import io.jmix.core.CoreConfiguration;
import io.jmix.webdav.WebdavConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({CoreConfiguration.class, WebdavConfiguration.class})
public class HostApplication {

    public static void main(String[] args) {
        SpringApplication.run(HostApplication.class, args);
    }
}
