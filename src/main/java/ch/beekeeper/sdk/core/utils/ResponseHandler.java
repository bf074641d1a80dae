/*
 * A contract for processing an item, optionally giving a Realm transaction for it, and reporting a
 * Realm type.
 */
package ch.beekeeper.sdk.core.utils;

import android.support.annotation.Nullable;

import io.realm.Realm;

public interface ResponseHandler<T> {

    Boolean process(T item);

    @Nullable
    Realm.Transaction createTransaction(T item);

    int getRealmType();
}
