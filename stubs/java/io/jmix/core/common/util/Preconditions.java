// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core.common.util;

public class Preconditions {

    public static void checkNotNullArgument(Object argument, String message) {
        if (argument == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
