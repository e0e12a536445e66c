/*
 * Declares a single operation that changes a user's password, given the new password as plain
 * text.
 */
package io.jmix.webdav.service;

public interface WebdavUserManagementService {

    void changeUserPasswordAsPlainText(String username, String newPassword);
}
