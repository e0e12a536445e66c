package io.jmix.webdav;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HostStartTest {

    @Test
    void hostExampleStartsAndEndsAtTheValidityCheck() throws Exception {
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.HostApplication")
                .redirectErrorStream(true)
                .start();
        String output = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertEquals(1, host.waitFor(), output);
        assertTrue(output.contains("Initialized JPA EntityManagerFactory"), output);
        assertFalse(output.contains("APPLICATION FAILED TO START") || output.contains("Exception"), output);
    }
}
