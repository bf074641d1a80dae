package ch.beekeeper.sdk.core.client.v2.dto;

import java.util.Date;

/**
 * Holds one activity's created date; ProfileWrapper reads the first one.
 */
public class UserActivity {
    public Date created;
}
