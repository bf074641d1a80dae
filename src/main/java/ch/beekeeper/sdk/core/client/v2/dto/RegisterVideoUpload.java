/*
 * Immutable request body that describes a video upload by name, key, media type and size;
 * mediaType is sent as media_type.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

import com.google.gson.annotations.SerializedName;

public class RegisterVideoUpload {

    private final String name;
    private final String key;
    @SerializedName("media_type")
    private final String mediaType;
    private final long size;

    public RegisterVideoUpload(String name, String key, String mediaType, long size) {
        this.name = name;
        this.key = key;
        this.mediaType = mediaType;
        this.size = size;
    }
}
