/*
 * Read-only Gson value object. The form fields keep the order they have in the JSON array, and
 * both fields are null when their keys are missing.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Where a video goes: the URL the multipart upload is sent to and the form fields that must be
 * sent with the file for that URL to accept it.
 */
public class UploadToken {

    @SerializedName("upload_url")
    private String uploadUrl;
    @SerializedName("form_data")
    private List<NameValuePair> formData;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public List<NameValuePair> getFormData() {
        return formData;
    }
}
