/*
 * A base ResponseHandler whose defaults process nothing (returning false), create no transaction
 * and report Realm type 1; subclasses override what they need.
 */
package ch.beekeeper.sdk.core.utils;

import io.realm.Realm;

public abstract class SimpleResponseHandler<T> implements ResponseHandler<T> {

    @Override
    public Realm.Transaction createTransaction(T item) {
        return null;
    }

    @Override
    public Boolean process(T item) {
        return false;
    }

    @Override
    public int getRealmType() {
        return 1;
    }

}
