@NonNullApi
package io.jmix.webdav.service;

import org.springframework.lang.NonNullApi;
