/*
 * Extends Spring Security's UserDetailsService with a @Nullable lookup of WebdavCredentials by
 * username.
 */
package io.jmix.webdav.service;

import io.jmix.webdav.entity.WebdavCredentials;

import org.springframework.lang.Nullable;
import org.springframework.security.core.userdetails.UserDetailsService;

public interface WebdavUserDetailsService extends UserDetailsService {

    @Nullable
    WebdavCredentials loadWebdavCredentials(String username);

}
