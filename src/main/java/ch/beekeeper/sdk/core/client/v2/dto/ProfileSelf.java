/*
 * Both flags stay false when the JSON lacks the is_me or is_managed_by_me key, since boolean
 * fields default to false.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

import com.google.gson.annotations.SerializedName;

/**
 * How the signed-in user stands to the profile that came with it.
 */
public class ProfileSelf {

    @SerializedName("is_me")
    public boolean isMe;
    @SerializedName("is_managed_by_me")
    public boolean isManagedByMe;

}
