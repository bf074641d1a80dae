/*
 * The caller fills the public fields before sending. name and usernames keep their Java names in
 * the JSON, while groupImage is written as group_image.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Group conversation creation body; a null group image is left out of the JSON.
 */
public class CreateConversation {

    public String name;
    public String[] usernames;
    @SerializedName("group_image")
    public Integer groupImage;

}
