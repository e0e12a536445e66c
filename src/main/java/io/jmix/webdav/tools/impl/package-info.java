@NonNullApi
package io.jmix.webdav.tools.impl;

import org.springframework.lang.NonNullApi;
