// Stand-in for the framework, which is not available here: only what the add-on calls, written
// for this project.
package io.jmix.security.constraint;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

/**
 * The permissions the host grants: per role (a user's authority), the operations permitted on an
 * entity name, and row constraints per entity name and operation.
 */
@Component
public class PolicyStore {

    public enum Operation { READ, CREATE, UPDATE, DELETE }

    protected Set<String> grants = ConcurrentHashMap.newKeySet();
    protected Map<String, List<Predicate<Object>>> rowConstraints = new ConcurrentHashMap<>();

    public void grant(String role, String entityName, Operation... operations) {
        for (Operation operation : operations) {
            grants.add(key(role, entityName, operation));
        }
    }

    public void addRowConstraint(String role, String entityName, Operation operation, Predicate<Object> constraint) {
        rowConstraints.computeIfAbsent(key(role, entityName, operation), key -> new CopyOnWriteArrayList<>())
                .add(constraint);
    }

    /**
     * Drops every grant and constraint.
     */
    public void clear() {
        grants.clear();
        rowConstraints.clear();
    }

    public boolean isPermitted(UserDetails user, String entityName, Operation operation) {
        return user.getAuthorities().stream()
                .anyMatch(role -> grants.contains(key(role.getAuthority(), entityName, operation)));
    }

    public List<Predicate<Object>> getRowConstraints(UserDetails user, String entityName, Operation operation) {
        return user.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority)
                .flatMap(role -> rowConstraints.getOrDefault(key(role, entityName, operation), List.of()).stream())
                .toList();
    }

    protected String key(String role, String entityName, Operation operation) {
        return role + "/" + entityName + "/" + operation;
    }
}
