@NonNullApi
package io.jmix.webdav.tools;

import org.springframework.lang.NonNullApi;
