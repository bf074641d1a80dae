/*
 * Request body for UserService.updatePassword; @SerializedName sends its fields under old_password
 * and new_password.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

import com.google.gson.annotations.SerializedName;

public class PasswordUpdate {

    @SerializedName("old_password")
    public final String oldPassword;

    @SerializedName("new_password")
    public final String newPassword;

    public PasswordUpdate(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
