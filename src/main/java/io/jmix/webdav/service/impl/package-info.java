/**
 * Makes parameters and return values in this package non-null by default.
 */
@NonNullApi
package io.jmix.webdav.service.impl;

import org.springframework.lang.NonNullApi;
