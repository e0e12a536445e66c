// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.core;

public interface Entity {

    EntityEntry __getEntityEntry();

    void __copyEntityEntry();
}
