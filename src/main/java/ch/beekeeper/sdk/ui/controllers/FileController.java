/*
 * Looks up a stored Medium by id in the realm and wraps it as a single-item data object. No server
 * request is made, and when the id is not stored the wrapper receives null.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;

import ch.beekeeper.sdk.core.data.RealmSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Medium;

public class FileController extends AbstractController {

    public FileController(Context context) {
        super(context);
    }

    public SingleItemData<Medium> getMedia(int id) {
        Medium medium = getRealm().where(Medium.class).equalTo("id", id).findFirst();
        return new RealmSingleItemData<>(medium);
    }
}
