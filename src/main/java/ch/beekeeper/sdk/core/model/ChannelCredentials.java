/*
 * Realm model for a channel's credentials as received in JSON, with Gson mapping "channel" and
 * "key" onto the fields. getKey turns the stored Base64 text into raw bytes.
 */
package ch.beekeeper.sdk.core.model;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class ChannelCredentials extends RealmObject {

    @SerializedName("channel")
    private String channelName;

    @SerializedName("key")
    private String encodedKey;

    public String getEncodedKey() {
        return encodedKey;
    }

    public void setEncodedKey(String encodedKey) {
        this.encodedKey = encodedKey;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public byte[] getKey() {
        // Base64.decode throws IllegalArgumentException for malformed input; the DEFAULT flag
        // accepts input containing line breaks.
        return Base64.decode(getEncodedKey(), Base64.DEFAULT);
    }

}
