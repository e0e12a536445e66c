// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.security;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class CurrentAuthentication {

    /**
     * The user of the current thread's authentication; IllegalStateException when there is none.
     */
    public UserDetails getUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || !(authentication.getPrincipal() instanceof UserDetails user)) {
            throw new IllegalStateException("No user is authenticated");
        }
        return user;
    }
}
