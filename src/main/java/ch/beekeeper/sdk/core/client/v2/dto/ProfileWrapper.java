/*
 * Response of ProfileService.get, bundling a Profile, a ProfileSelf and activity entries.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

import ch.beekeeper.sdk.core.model.Profile;

import java.util.Date;
import java.util.List;

public class ProfileWrapper {

    public Profile user;
    public ProfileSelf self;
    public List<UserActivity> activities;

    /**
     * Takes the first entry in list order without comparing dates; returns null when the list is
     * empty, and throws when activities is null.
     */
    public Date getLatestActivity() {
        return activities.isEmpty() ? null : activities.get(0).created;
    }
}
