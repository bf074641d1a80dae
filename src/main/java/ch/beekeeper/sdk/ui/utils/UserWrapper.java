/*
 * Parses a user from JSON and exposes its editable properties as one list of Field objects.
 * Depending on feature flags, it adds up to three fields for name, email and mobile ahead of the
 * user's own custom fields. Each of those three fields reads and writes straight through to the
 * parsed User, so setValue changes the object returned by getUser() with no separate save step.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;

import ch.beekeeper.sdk.core.model.ConfigObject;
import ch.beekeeper.sdk.core.model.Field;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;
import ch.beekeeper.sdk.ui.R;

import java.util.ArrayList;
import java.util.List;

public class UserWrapper {

    private final User user;
    private List<Field> customFields;

    public UserWrapper(String userJson, ConfigObject.FeatureFlags featureFlags, Context context) {
        // Parsed once; every field created below closes over this same instance.
        this.user = GsonUtil.createDefaultSerializer().fromJson(userJson, User.class);
        // List order is name, email, mobile, then the user's custom fields. For example, with only
        // canEditName and canEditMobile set, the list is [name, mobile, custom...].
        this.customFields = new ArrayList<>();
        if (featureFlags.canEditName()) {
            this.customFields.add(new FakeField() {
                @Override
                public boolean isRequired() {
                    // This is the only one of the three fields that overrides FakeField's default
                    // of not required.
                    return true;
                }

                @Override
                public String getLabel() {
                    return context.getString(R.string.label_username);
                }

                @Override
                public String getType() {
                    return "text";
                }

                @Override
                public String getKey() {
                    return "";
                }

                @Override
                public String getValue() {
                    return user.getName();
                }

                @Override
                public void setValue(String value) {
                    user.setName(value);
                }
            });
        }
        if (featureFlags.canEditEmail()) {
            this.customFields.add(new FakeField() {
                @Override
                public String getLabel() {
                    return context.getString(R.string.label_email);
                }

                @Override
                public String getKey() {
                    return "email";
                }

                @Override
                public String getType() {
                    return "email";
                }

                @Override
                public String getValue() {
                    return user.getEmail();
                }

                @Override
                public void setValue(String value) {
                    user.setEmail(value);
                }
            });
        }
        if (featureFlags.canEditMobile()) {
            this.customFields.add(new FakeField() {
                @Override
                public String getLabel() {
                    return context.getString(R.string.label_mobile);
                }

                @Override
                public String getKey() {
                    return "mobile";
                }

                @Override
                public String getType() {
                    return "phone";
                }

                @Override
                public String getValue() {
                    return user.getMobile();
                }

                // The mobile field stores the value as given.
                @Override
                public void setValue(String mobile) {
                    user.setMobile(mobile);
                }
            });
        }
        // Custom fields come from the parsed User and are added after the fields above, so they
        // always follow them in the list.
        this.customFields.addAll(user.getCustomFields());
    }

    public String getAvatar() {
        return user.getAvatar();
    }

    public void setAvatar(String avatar) {
        user.setAvatar(avatar);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes to it also affect this
     * wrapper.
     */
    public List<Field> getCustomFields() {
        return customFields;
    }

    public User getUser() {
        return user;
    }

    /**
     * Editable field backed by a user property instead of a custom field.
     */
    private static class FakeField extends Field {

        /**
         * Defaults shared by the name, email and mobile fields: optional and always editable. Each
         * subclass supplies its own label, key, type and value access.
         */
        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isEditable() {
            return true;
        }

    }

}
