/*
 * Stores per-post message drafts in the persisted Realm under a key made from the channel name and
 * post id. An empty or null message deletes any stored draft, while a non-empty one is written
 * through a create-or-update transaction. The Realm is opened once in the constructor and must be
 * released with destroy.
 */
package ch.beekeeper.sdk.core.database;

import android.text.TextUtils;

import ch.beekeeper.sdk.core.model.Draft;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;
import ch.beekeeper.sdk.core.realmio.RemoveTransaction;
import ch.beekeeper.sdk.core.util.Destroyable;

import io.realm.Realm;

import javax.inject.Inject;

public class DraftsDatabase implements Destroyable {

    private final Realm realm;

    @Inject
    public DraftsDatabase(RealmFactory realmFactory) {
        realm = realmFactory.getInstance();
    }

    public String getDraft(String channelName, int postId) {
        Draft draft = getDraftObject(channelName, postId);
        // With no stored draft the result is an empty string rather than null.
        return draft == null ? "" : draft.getMessage();
    }

    public void setDraft(String channelName, int postId, String message) {
        // TextUtils.isEmpty treats null and "" alike, so either one clears the draft and writes
        // nothing.
        if (TextUtils.isEmpty(message)) {
            Draft draft = getDraftObject(channelName, postId);
            if (draft != null) {
                realm.executeTransaction(new RemoveTransaction<>(draft));
            }
        } else {
            // Built as a fresh unmanaged object and handed to CreateOrUpdateTransaction, which
            // performs the write inside the Realm transaction.
            Draft draft = new Draft();
            draft.setId(buildKey(channelName, postId));
            draft.setMessage(message);
            realm.executeTransaction(new CreateOrUpdateTransaction<>(draft));
        }
    }

    private Draft getDraftObject(String channelName, int postId) {
        return realm.where(Draft.class).equalTo("key", buildKey(channelName, postId)).findFirst();
    }

    private String buildKey(String channelName, int postId) {
        // Concatenates with no separator, so channel "news" with post 42 gives "news42".
        return channelName + postId;
    }

    @Override
    public void destroy() {
        // Closes the Realm opened in the constructor, so no other method of this object can be
        // used afterwards.
        realm.close();
    }

}
