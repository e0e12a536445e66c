// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.security;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.stereotype.Component;

/**
 * The application's users, kept by Spring Security's in-memory user manager.
 */
@Component
public class UserRepository {

    protected InMemoryUserDetailsManager userDetailsManager;

    public UserRepository(InMemoryUserDetailsManager userDetailsManager) {
        this.userDetailsManager = userDetailsManager;
    }

    /**
     * UsernameNotFoundException for an unknown user.
     */
    public UserDetails loadUserByUsername(String username) {
        return userDetailsManager.loadUserByUsername(username);
    }
}
