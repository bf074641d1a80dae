/*
 * Realm.Transaction that groups others, each run in array order against the same Realm. If one
 * throws, the rest are skipped and the exception leaves through SafeTransaction.execute; an empty
 * array does nothing.
 */
package ch.beekeeper.sdk.core.realmio;

import io.realm.Realm;

/**
 * Runs several transactions, in the given order, inside one Realm transaction, so their changes
 * are committed together or not at all.
 */
public class CompositeTransaction extends SafeTransaction {

    private final Realm.Transaction[] transactions;

    public CompositeTransaction(final Realm.Transaction... transactions) {
        this.transactions = transactions;
    }

    @Override
    public void executeSafely(final Realm realm) {
        for (final Realm.Transaction transaction : transactions) {
            transaction.execute(realm);
        }
    }
}
