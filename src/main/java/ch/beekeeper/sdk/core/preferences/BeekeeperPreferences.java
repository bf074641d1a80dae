/*
 * Typed access to one named preference file through the PreferenceEditor getters and setters, each
 * with a fallback for a missing key. Structured values, namely the ConfigObject and the set of
 * seen announcements, are stored as JSON strings made with the default Gson serializer and parsed
 * again on every read. Nothing is cached, so getFeatureFlags parses the whole config each time.
 */
package ch.beekeeper.sdk.core.preferences;

import android.content.Context;

import ch.beekeeper.sdk.core.model.ConfigObject;
import ch.beekeeper.sdk.core.utils.UUIDUtils;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user's settings: the tenant config (kept as its JSON), the user id, the selected
 * stream and a few remembered prompts. clearData forgets all of it, e.g. on logout.
 */
public class BeekeeperPreferences extends PreferenceEditor {

    private static final String SETTINGS_NAME = "io.beekeeper.preferences";

    private static final String KEY_CONFIG = "config";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_STREAM_ID = "stream_id";
    private static final String KEY_UNIQUE_DEVICE_ID = "unique_device_id";
    private static final String KEY_ACCEPTED_PLAY_SERVICES_ERROR = "accepted_play_services_error";
    private static final String KEY_LAST_UPDATE_POPUP_TIME = "last_update_popup_time";
    private static final String KEY_SEEN_ANNOUNCEMENTS = "seen_announcements";

    private static final int NO_STREAM = -1;

    public BeekeeperPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getSettingsName() {
        return SETTINGS_NAME;
    }

    /**
     * Until a config was saved, or if the saved one cannot be read, the defaults of ConfigObject
     * apply.
     */
    public ConfigObject getConfig() {
        // The null fallback tells a config that was never saved apart from any stored text.
        String json = getString(KEY_CONFIG, null);
        ConfigObject config = null;
        if (json != null) {
            // Gson reports malformed JSON with RuntimeExceptions, so a damaged entry falls back to
            // the defaults instead of crashing.
            try {
                config = GsonUtil.createDefaultSerializer().fromJson(json, ConfigObject.class);
            } catch (RuntimeException e) {
                config = null;
            }
        }
        // fromJson also returns null for the JSON text "null", and that case lands here too.
        return config != null ? config : new ConfigObject();
    }

    public void saveConfig(ConfigObject config) {
        setString(KEY_CONFIG, GsonUtil.createDefaultSerializer().toJson(config));
    }

    public ConfigObject.FeatureFlags getFeatureFlags() {
        return getConfig().getFeatureFlags();
    }

    /**
     * Empty while no user is known.
     */
    public String getUserId() {
        return getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        setString(KEY_USER_ID, userId);
    }

    /**
     * -1 while no stream was selected.
     */
    public int getStreamId() {
        return getInt(KEY_STREAM_ID, NO_STREAM);
    }

    public void setStreamId(int streamId) {
        setInt(KEY_STREAM_ID, streamId);
    }

    /**
     * Made on first use and kept from then on, so the server sees one id per installation.
     */
    public String getUniqueDeviceId() {
        String id = getString(KEY_UNIQUE_DEVICE_ID, null);
        if (id == null) {
            id = UUIDUtils.createUUID();
            setStringSync(KEY_UNIQUE_DEVICE_ID, id);
        }
        return id;
    }

    public boolean getAcceptedPlayServicesError() {
        return getBoolean(KEY_ACCEPTED_PLAY_SERVICES_ERROR, false);
    }

    public void setAcceptedPlayServicesError(boolean accepted) {
        setBoolean(KEY_ACCEPTED_PLAY_SERVICES_ERROR, accepted);
    }

    public long getLastUpdatePopupTime() {
        // Returns 0 while nothing has been saved.
        return getLong(KEY_LAST_UPDATE_POPUP_TIME, 0);
    }

    public void setLastUpdatePopupTime(long time) {
        setLong(KEY_LAST_UPDATE_POPUP_TIME, time);
    }

    public boolean wasAnnouncementSeen(String announcementId) {
        return getSeenAnnouncements().contains(announcementId);
    }

    public void addAnnouncementSeen(String announcementId) {
        // Read-modify-write of the whole set: the fresh HashSet is extended and written back, so
        // adding an id twice leaves a single entry.
        Set<String> seen = getSeenAnnouncements();
        seen.add(announcementId);
        // Gson writes the Set as a JSON array, which getSeenAnnouncements reads back as String[].
        setString(KEY_SEEN_ANNOUNCEMENTS, GsonUtil.createDefaultSerializer().toJson(seen));
    }

    /**
     * Forgets everything the signed-in user left here.
     */
    public void clearData() {
        clear();
    }

    private Set<String> getSeenAnnouncements() {
        String json = getString(KEY_SEEN_ANNOUNCEMENTS, null);
        // A new set is built on every call, so callers may change it without touching the stored
        // data.
        Set<String> seen = new HashSet<>();
        if (json != null) {
            // Example: a stored ["a","b"] gives the set {a, b}; with nothing stored, the set stays
            // empty.
            for (String id : GsonUtil.createDefaultSerializer().fromJson(json, String[].class)) {
                seen.add(id);
            }
        }
        return seen;
    }
}
