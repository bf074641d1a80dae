/*
 * Checks that BeekeeperPreferences keeps what is saved, so a second instance on the same
 * application context reads it back, and that clearData removes it for every instance. The second
 * test shows the values returned when nothing was ever saved: an invalid config with its defaults
 * and the default feature flags.
 */
package ch.beekeeper.sdk.core.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ch.beekeeper.sdk.core.model.ConfigObject;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeekeeperPreferencesTest {

    /**
     * Each call builds a new instance on the same application context, so a value seen by a later
     * instance must have come through storage, not through a field.
     */
    private BeekeeperPreferences newPreferences() {
        return new BeekeeperPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedValuesAreReadBackByANewInstanceAndClearDataForgetsThem() {
        BeekeeperPreferences preferences = newPreferences();
        // Read with the app's serializer. group_chat and max_media_on_post are the values checked
        // after reloading.
        ConfigObject config = GsonUtil.createDefaultSerializer().fromJson(
                "{\"general\": {\"name\": \"Acme\"}, \"feature_flags\": {\"group_chat\": true}, \"max_media_on_post\": 3}",
                ConfigObject.class);
        preferences.saveConfig(config);
        preferences.setUserId("u-42");
        preferences.setStreamId(7);
        preferences.addAnnouncementSeen("release-notes");
        // Taken before reloading, to show the device id is generated once and then kept.
        String deviceId = preferences.getUniqueDeviceId();

        BeekeeperPreferences again = newPreferences();
        assertTrue(again.getConfig().isValid());
        assertEquals(3, again.getConfig().getMaxMediaOnPost());
        assertTrue(again.getFeatureFlags().canCreateGroupChat());
        assertEquals("u-42", again.getUserId());
        assertEquals(7, again.getStreamId());
        assertTrue(again.wasAnnouncementSeen("release-notes"));
        assertFalse(again.wasAnnouncementSeen("other"));
        assertEquals(deviceId, again.getUniqueDeviceId());

        // Cleared through the second instance but checked through the first, which shows the first
        // holds no copy of its own.
        again.clearData();

        assertFalse(preferences.getConfig().isValid());
        assertEquals("", preferences.getUserId());
        // Cleared values come back as defaults: an empty user id, stream id -1, and no
        // announcement seen.
        assertEquals(-1, preferences.getStreamId());
        assertFalse(preferences.wasAnnouncementSeen("release-notes"));
    }

    @Test
    public void withoutASavedConfigTheDefaultsApply() {
        BeekeeperPreferences preferences = newPreferences();

        assertFalse(preferences.getConfig().isValid());
        // The cap of 8 media applies while no valid config is saved.
        assertEquals(8, preferences.getConfig().getMaxMediaOnPost());
        // Chat creation is on unless the server says otherwise; group chats are off.
        assertTrue(preferences.getFeatureFlags().isChatCreationEnabled());
        assertFalse(preferences.getFeatureFlags().canCreateGroupChat());
    }
}
