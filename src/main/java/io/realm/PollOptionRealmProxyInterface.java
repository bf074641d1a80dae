/*
 * Declares accessor pairs for a poll option's three persisted scalar fields: an int id, its text
 * and an int vote count.
 */
package io.realm;

public interface PollOptionRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public int realmGet$voteCount();
    public void realmSet$voteCount(int value);
}
