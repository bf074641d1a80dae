/*
 * Has only getters, so the four fields are set by reflection, with image_url mapped to imageUrl.
 * getDescription and getImageUrl may return null when the preview has none.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Preview of a link found in a post or message: its URL, title, optional description and optional
 * image. Stored in Realm as part of its post or message.
 */
public class Link extends RealmObject {

    private String url;
    private String title;
    private String description;
    @SerializedName("image_url")
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
