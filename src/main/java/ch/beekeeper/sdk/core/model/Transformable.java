/*
 * Declares one hook, transform(), which a model runs to fill its derived fields before storage.
 */
package ch.beekeeper.sdk.core.model;

/**
 * A model that derives some of its fields from others before it is written to Realm.
 */
public interface Transformable {

    void transform();
}
