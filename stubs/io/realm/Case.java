// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
