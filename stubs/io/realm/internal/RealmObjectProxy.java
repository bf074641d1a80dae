// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm.internal;

/**
 * Marks Realm's generated proxy classes. The stand-in creates no proxies (it stores plain model
 * instances), so no model object is ever a RealmObjectProxy at run time.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
