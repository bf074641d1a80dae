// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm;

/**
 * The model classes of a Realm, looked up by their simple class name.
 */
public class RealmSchema {

    private final RealmConfiguration configuration;

    RealmSchema(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns null when no model class of that name is in the schema.
     */
    public RealmObjectSchema get(String className) {
        for (Class<?> clazz : configuration.modelClasses()) {
            if (clazz.getSimpleName().equals(className)) {
                return new RealmObjectSchema(clazz);
            }
        }
        return null;
    }
}
