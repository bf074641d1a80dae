/*
 * Finds the first addon in a collection of wrappers whose wrapped addon is an instance of a given
 * class, and uses that lookup to read the text of a TextOverrideAddon as a message's text.
 */
package ch.beekeeper.sdk.core.utils;

import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.model.addons.Addon;
import ch.beekeeper.sdk.core.model.addons.AddonWrapper;
import ch.beekeeper.sdk.core.model.addons.TextOverrideAddon;

import java.util.Collection;

public class AddonUtils {

    public static <T extends Addon> T getFirstAddonOfType(@Nullable Collection<AddonWrapper> addons, Class<T> type) {
        // A null collection is treated like an empty one, and no match also yields null.
        if (addons != null) {
            for (AddonWrapper addonWrapper : addons) {
                Addon addon = addonWrapper.getAddon();
                if (type.isInstance(addon)) {
                    return type.cast(addon);
                }
            }
        }
        return null;
    }

    public static String getMessageText(Collection<AddonWrapper> addons) {
        TextOverrideAddon textAddon = getFirstAddonOfType(addons, TextOverrideAddon.class);
        // Null when there is no text override or when its text is null.
        if (textAddon != null && textAddon.getText() != null) {
            return textAddon.getText();
        }
        return null;
    }

}
