/*
 * Realm model holding a single String value; Realm uses the public no-argument constructor to
 * create instances.
 */
package ch.beekeeper.sdk.core.database;

import io.realm.RealmObject;

/**
 * Represents a realm safe String instance
 */
public class RealmString extends RealmObject {

    private String string;

    public RealmString() {
    }

    public RealmString(String string) {
        setString(string);
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

}
