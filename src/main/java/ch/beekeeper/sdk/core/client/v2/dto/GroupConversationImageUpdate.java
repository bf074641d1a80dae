/*
 * Carries an id and a group image id; the image id uses the JSON key group_image.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

import com.google.gson.annotations.SerializedName;

public class GroupConversationImageUpdate {

    public int id;
    @SerializedName("group_image")
    public int groupImage;

}
