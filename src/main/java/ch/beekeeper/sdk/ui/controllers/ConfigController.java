/*
 * Exposes the app configuration as a single observable item, backed by preferences and refreshed
 * from the server. getItem reads the stored config from preferences each time, so it reflects
 * whatever was last saved. A refresh fetches a new config, stamps it, saves it and makes the
 * injected colors update. Only then does it notify listeners, so they reread the saved value.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.data.UpdateHandle;
import ch.beekeeper.sdk.core.model.ConfigObject;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;

import javax.inject.Inject;

import retrofit2.Call;

public class ConfigController extends AbstractController {

    /**
     * Both fields are filled by injection and stay null until it has run; the callbacks in
     * getConfig depend on both.
     */
    @Inject
    BeekeeperColors colors;
    @Inject
    BeekeeperPreferences preferences;

    public ConfigController(Context context) {
        super(context);
    }

    public SingleItemData<ConfigObject> getConfig() {
        SingleItemData<ConfigObject> result = new SingleItemData<ConfigObject>() {
            @Override
            public ConfigObject getItem() {
                return preferences.getConfig();
            }
        };
        result.setUpdateHandle(new UpdateHandle<ConfigObject>() {
            @Override
            public Call<ConfigObject> getCall() {
                return client.config().getConfig();
            }

            @Override
            public ResponseHandler<ConfigObject> getResponseHandler() {
                return new SimpleResponseHandler<ConfigObject>() {
                    @Override
                    public Boolean process(ConfigObject newConfig) {
                        // Order matters here. The timestamp is set before saving so that it is
                        // stored with the config, and colors update before listeners are told, so
                        // observers already see the new colors.
                        RealmUtils.updateTimestamp(newConfig);
                        preferences.saveConfig(newConfig);
                        colors.update();
                        result.notifyChangeListeners();
                        return true;
                    }
                };
            }
        });
        return result;
    }
}
