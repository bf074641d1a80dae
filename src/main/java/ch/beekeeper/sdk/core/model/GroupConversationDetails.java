/*
 * Persists, as a Realm object keyed by an integer id, the member list of one group conversation
 * together with a timestamp that it exposes through the Updatable interface.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GroupConversationDetails extends RealmObject implements Updatable {

    /**
     * Holds the name of the primary key field below, so code that refers to fields by name stays
     * in step with it.
     */
    public static final String FIELD_ID = "id";

    @PrimaryKey
    private int id;

    private RealmList<GroupMember> members;

    private long timestamp;

    public GroupConversationDetails() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public RealmList<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(final RealmList<GroupMember> members) {
        this.members = members;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

}
