/*
 * Declares one get and set accessor pair for a string field named dummy.
 */
package io.realm;

public interface ArchiveConversationActionRealmProxyInterface {
    public String realmGet$dummy();
    public void realmSet$dummy(String value);
}
