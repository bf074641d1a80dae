// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm;

import java.lang.reflect.Field;

/**
 * The schema of one model class.
 */
public class RealmObjectSchema {

    private final Class<?> clazz;

    RealmObjectSchema(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * The name of the field marked @PrimaryKey.
     */
    public String getPrimaryKey() {
        Field primaryKey = RealmStore.schemaOf(clazz).primaryKey;
        if (primaryKey == null) {
            throw new IllegalStateException(clazz.getSimpleName() + " does not have a primary key.");
        }
        return primaryKey.getName();
    }
}
