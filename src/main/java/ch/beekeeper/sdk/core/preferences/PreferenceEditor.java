/*
 * Base for typed access to one private SharedPreferences file, whose name each subclass supplies
 * through getSettingsName. Getters return the given default when the key is absent. Setters and
 * removals write in the background, except setStringSync.
 */
package ch.beekeeper.sdk.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceEditor {

  protected final Context context;

  public PreferenceEditor(Context context) {
    this.context = context;
  }

  protected abstract String getSettingsName();

  protected void remove(String key) {
    getPreferences().edit().remove(key).apply();
  }

  protected void clear() {
    getPreferences().edit().clear().apply();
  }

  protected boolean getBoolean(String key, boolean defaultValue) {
    return getPreferences().getBoolean(key, defaultValue);
  }

  protected int getInt(String key, int defaultValue) {
    return getPreferences().getInt(key, defaultValue);
  }

  protected long getLong(String key, long defaultValue) {
    return getPreferences().getLong(key, defaultValue);
  }

  protected String getString(String key, String defaultValue) {
    return getPreferences().getString(key, defaultValue);
  }

  protected void setBoolean(String key, boolean value) {
    getPreferences().edit().putBoolean(key, value).apply();
  }

  protected void setInt(String key, int value) {
    getPreferences().edit().putInt(key, value).apply();
  }

  protected void setLong(String key, long value) {
    getPreferences().edit().putLong(key, value).apply();
  }

  protected void setString(String key, String value) {
    getPreferences().edit().putString(key, value).apply();
  }

  /**
   * Uses commit, which writes to storage before returning, so the caller blocks on disk I/O; the
   * other writers use apply and return at once.
   */
  protected void setStringSync(String key, String value) {
    getPreferences().edit().putString(key, value).commit();
  }

  /**
   * Looks the file up on every call rather than caching it, passing MODE_PRIVATE so only this app
   * can read it.
   */
  private SharedPreferences getPreferences() {
    return context.getSharedPreferences(getSettingsName(), Context.MODE_PRIVATE);
  }
}
