package io.jmix.webdav.service.impl;

import io.jmix.webdav.WebdavTestSupport;
import io.jmix.webdav.entity.WebdavCredentials;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebdavUserServicesTest extends WebdavTestSupport {

    @Test
    void passwordIsStoredAsDigestAndOverwritten() {
        login("carol", "clerk");
        userManagementService.changeUserPasswordAsPlainText("carol", "first");
        WebdavCredentials first = userDetailsService.loadWebdavCredentials("carol");
        assertEquals(DigestUtils.md5Hex("carol:test-realm:first"), first.getWebdavPassword());

        userManagementService.changeUserPasswordAsPlainText("carol", "second");
        WebdavCredentials second = userDetailsService.loadWebdavCredentials("carol");
        assertEquals(first.getId(), second.getId());
        assertEquals(DigestUtils.md5Hex("carol:test-realm:second"), second.getWebdavPassword());
    }

    @Test
    void unknownUserGetsNoPassword() {
        assertThrows(UsernameNotFoundException.class,
                () -> userManagementService.changeUserPasswordAsPlainText("nobody", "secret"));
        assertNull(userDetailsService.loadWebdavCredentials("nobody"));
    }

    @Test
    void credentialsAreTheUserDetailsOfWebdav() {
        login("dave", "clerk");
        userManagementService.changeUserPasswordAsPlainText("dave", "secret");

        UserDetails details = userDetailsService.loadUserByUsername("dave");
        assertTrue(details instanceof WebdavCredentials);
        assertEquals("dave", details.getUsername());
        assertEquals(DigestUtils.md5Hex("dave:test-realm:secret"), details.getPassword());
        assertEquals("clerk", details.getAuthorities().iterator().next().getAuthority());
        assertTrue(details.isEnabled());
        assertNull(userDetailsService.loadWebdavCredentials("DAVE"));
    }

    @Test
    void unknownDisabledOrUninitializedUserIsRefused() {
        assertThrows(UsernameNotFoundException.class, () -> userDetailsService.loadUserByUsername("nobody"));

        login("erin", "clerk");
        assertThrows(UsernameNotFoundException.class, () -> userDetailsService.loadUserByUsername("erin"));

        users.createUser(User.withUsername("frank").password("{noop}x").authorities("clerk").disabled(true).build());
        userManagementService.changeUserPasswordAsPlainText("frank", "secret");
        assertThrows(DisabledException.class, () -> userDetailsService.loadUserByUsername("frank"));
    }
}
