/*
 * Stores one member of a group conversation as a Realm object with no primary key: a link to the
 * member's GroupMemberUser, a role string and a timestamp read and written through Updatable.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.RealmObject;

public class GroupMember extends RealmObject implements Updatable {

    /**
     * Role values this class defines; setRole accepts any string, so a stored role is not limited
     * to these two.
     */
    public static final String FIELD_USER = "user";
    public static final String ROLE_MEMBER = "member";
    public static final String ROLE_ADMIN = "admin";

    private GroupMemberUser user;

    private String role;

    private long timestamp;

    public GroupMember() {
    }

    public String getRole() {
        return role;
    }

    public void setRole(final String role) {
        this.role = role;
    }

    public GroupMemberUser getUser() {
        return user;
    }

    public void setUser(final GroupMemberUser user) {
        this.user = user;
    }

    @Override
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

}
