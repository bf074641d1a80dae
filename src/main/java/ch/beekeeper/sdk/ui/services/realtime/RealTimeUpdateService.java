/*
 * Android bound service that holds Pubnub subscriptions for named channels and applies the
 * encrypted change messages they carry to the local Realm database. Clients bind, reach the
 * service through ServiceBinder and call subscribeToChannel. That call lazily builds one shared
 * Pubnub client from the stored config and returns a Channel whose observers receive connection
 * states and updated model objects on the main thread. Each message is decrypted with the
 * channel's key, parsed as JSON and dispatched by its action field to a stateless Action, which
 * merges or deletes the Realm object chosen by its type field. Per-name Channel objects gate the
 * real Pubnub subscribe and unsubscribe calls through their counting methods.
 */
package ch.beekeeper.sdk.ui.services.realtime;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.beekeeper.sdk.core.client.v2.BeekeeperClient;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.ConfigObject;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.model.Notification;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.Status;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.realmio.MergeTransaction;
import ch.beekeeper.sdk.core.realmio.RemoveTransaction;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;

import com.crashlytics.android.Crashlytics;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

import org.apache.commons.collections4.IteratorUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeUpdateService extends Service {

    private static final String TAG = RealTimeUpdateService.class.getName();

    /**
     * Returned from onBind, so a client bound in the same process can call getService and use the
     * subscribe methods directly.
     */
    public class ServiceBinder extends Binder implements IBinder {
        public RealTimeUpdateService getService() {
            return RealTimeUpdateService.this;
        }
    }

    /**
     * Filled by the inject adapter when onCreate calls ApplicationGraphUtils.inject; it is null
     * before that.
     */
    @Inject
    BeekeeperClient client;

    @Inject
    BeekeeperPreferences preferences;

    @Inject
    RealmFactory realmFactory;


    public static final String PROPERTY_ACTION = "action";
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_ID = "id";

    public static final String PROPERTY_DATA = "data";

    /**
     * Maps the message's type field to the Realm model class that is used both to deserialize data
     * and to find rows to delete; a type not listed here makes both actions do nothing.
     */
    private static final Map<String, Class<? extends RealmObject>> stringToModelMapping = Collections.unmodifiableMap(new HashMap<String, Class<? extends RealmObject>>() {{
        put("message", Message.class);
        put("notification", Notification.class);

        put("conversation", Conversation.class);

        put("status", Status.class);
        put("comment", Comment.class);

        put("post", Post.class);
        put("stream", Stream.class);

        put("file", Medium.class);
    }});
    /**
     * Create and update merge in the same way. The action objects hold no state, so one instance
     * per name is shared by every channel and thread.
     */
    private static final Map<String, Action> stringToActionMapping = Collections.unmodifiableMap(new HashMap<String, Action>() {{
        put("create", new CreateOrUpdateAction());
        put("update", new CreateOrUpdateAction());
        put("delete", new DeleteAction());
    }});
    /**
     * Holds one Channel per channel name, shared by all subscribers of that name; entries are
     * never removed, so a later subscribe reuses the same Channel and its observers.
     */
    private final ConcurrentMap<String, Channel> channels = new ConcurrentHashMap<>();
    private final ServiceBinder binder = new ServiceBinder();
    /**
     * Built lazily by initPubnub and kept for the life of the service.
     */
    private Pubnub pubnub;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must happen before any subscribe call, because initPubnub reads preferences
        // and message handling uses realmFactory.
        ApplicationGraphUtils.inject(this, this);
        Log.d(TAG, "creating realtime service");
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "destroying realtime service");
        // pubnub stays null if no subscribe call ever found a usable config.
        if (pubnub != null) {
            pubnub.unsubscribeAll();
        }
    }

    /**
     * Returns null when no Pubnub client can be built from the config. Otherwise it returns the
     * shared Channel for channelName, even if the Pubnub subscribe call threw. The key is used
     * only when this call is the one that actually subscribes, so keys passed by later callers are
     * ignored.
     */
    public Channel subscribeToChannel(@NonNull String channelName, @NonNull byte[] key) {
        initPubnub();
        if (pubnub == null) {
            return null;
        }

        // Observer notifications are posted to this main-looper Handler, so they run on the main
        // thread whatever thread Pubnub calls back on.
        final Handler handler = new Handler(getMainLooper());
        Channel newChannel = new Channel(channelName);
        // Calling putIfAbsent and then get leaves concurrent callers for the same name holding one
        // Channel; newChannel is discarded when another one was stored first.
        channels.putIfAbsent(channelName, newChannel);
        final Channel channelHandle = channels.get(channelName);
        // A Pubnub subscription is made only when this returns true; unsubscribeChannel uses the
        // matching decrease method, and Pubnub unsubscribes only when that one returns true.
        if (channelHandle.checkForZeroAndIncreaseCount()) {
            Log.d(TAG, "Subscribing to pubnub channel");
            final Decrypter decrypter = new Decrypter(key);

            try {
                pubnub.subscribe(channelName, new Callback() {
                    @Override
                    public void successCallback(String channel, final Object message) {
                        // Messages that arrive while the Realm factory is invalid are dropped, not
                        // queued.
                        if (!realmFactory.isValid()) {
                            return;
                        }
                        // Each message gets a fresh Realm instance, closed in finally, because
                        // Realm instances are bound to the thread that opened them.
                        Realm localRealmInstance = realmFactory.getInstance();
                        try {
                            // Non-string payloads are ignored. A string payload must decrypt to a
                            // JSON object with action, type and data or id fields; an unknown
                            // action is logged and skipped.
                            if (message instanceof String) {
                                String decrypted = decrypter.decrypt((String) message);
                                final JSONObject object = new JSONObject(decrypted);
                                String actionName = object.optString(PROPERTY_ACTION);
                                final Action action = stringToActionMapping.get(actionName);
                                Log.d(TAG, "performing " + actionName + " for " + object.optString(PROPERTY_TYPE));
                                if (action != null) {
                                    action.perform(object, localRealmInstance, handler, channelHandle);
                                }
                            }
                        } catch (Decrypter.DecryptionException | JSONException e) {
                            // Decryption and JSON errors affect only this message, and the
                            // subscription stays open.
                            Crashlytics.logException(e);
                        } finally {
                            localRealmInstance.close();
                        }
                    }

                    @Override
                    public void connectCallback(String channel, final Object message) {
                        Log.d(TAG, "connected to pubnub channel");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                channelHandle.status.notifyObservers(Channel.STATUS.CONNECTED);
                            }
                        });
                    }

                    @Override
                    public void disconnectCallback(String channel, final Object message) {
                        Log.d(TAG, "disconnected from pubnub channel");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                channelHandle.status.notifyObservers(Channel.STATUS.DISCONNECTED);
                            }
                        });
                    }

                    @Override
                    public void reconnectCallback(String channel, final Object message) {
                        Log.d(TAG, "reconnected to pubnub channel");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                channelHandle.status.notifyObservers(Channel.STATUS.RECONNECTED);
                            }
                        });
                    }
                });
            } catch (PubnubException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        return channelHandle;
    }


    /**
     * Returns without building anything when the stored config is invalid or has no Pubnub
     * integration; pubnub then stays null, so the next subscribe call tries again.
     */
    private void initPubnub() {
        if (pubnub == null) {
            ConfigObject config = preferences.getConfig();
            if (!config.isValid()) {
                return;
            }

            if (config.getIntegrations().getPubnub() == null) {
                return;
            }
            ConfigObject.Pubnub pubnubConfig = config.getIntegrations().getPubnub();

            pubnub = new Pubnub("", pubnubConfig.getSubscribeKey(), "", "", true);
            // Resume on reconnect together with an effectively unlimited retry count keeps the
            // subscriptions trying to reconnect instead of giving up.
            pubnub.setResumeOnReconnect(true);
            pubnub.setMaxRetries(Integer.MAX_VALUE);
        }
    }

    /**
     * Does nothing when Pubnub was never built or the name was never subscribed.
     */
    public void unsubscribeChannel(String channelName) {
        if (pubnub != null) {
            final Channel channel = channels.get(channelName);
            if (channel != null && channel.decreaseCountAndCheckForZero()) {
                pubnub.unsubscribe(channelName);
            }
        }
    }

    private static abstract class Action {

        public abstract void perform(@NonNull JSONObject object, @NonNull Realm realmInstance, @NonNull Handler handler, Channel channel);

        @Nullable
        static RealmObject getModelData(@NonNull JSONObject object) {
            Class<? extends RealmObject> modelClass = getModelClass(object);
            if (modelClass == null) {
                return null;
            }

            // For a nested JSON object, optString returns its JSON text, which Gson then parses.
            String data = object.optString(PROPERTY_DATA);

            try {
                return GsonUtil.createDefaultSerializer().fromJson(data, modelClass);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return null;
        }

        @Nullable
        static Class<? extends RealmObject> getModelClass(@NonNull JSONObject object) {
            String type = object.optString(PROPERTY_TYPE);

            return stringToModelMapping.get(type);
        }
    }

    private static class CreateOrUpdateAction extends Action {
        @Override
        public void perform(@NonNull JSONObject object, @NonNull Realm realmInstance, @NonNull Handler handler, final Channel channel) {
            final RealmObject modelData = getModelData(object);
            if (modelData != null) {
                try {
                    // The keys of the data object tell MergeTransaction which fields the message
                    // carried; for example, data {"id":5,"text":"hi"} gives [id, text].
                    List<String> propertiesInc = IteratorUtils.toList(object.getJSONObject(PROPERTY_DATA).keys());
                    realmInstance.executeTransaction(new MergeTransaction<>(modelData, propertiesInc));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            channel.items.notifyObservers(modelData);
                        }
                    });
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    private static class DeleteAction extends Action {
        @Override
        public void perform(@NonNull JSONObject object, @NonNull Realm realmInstance, @NonNull Handler handler, Channel channel) {
            long id = object.optLong(PROPERTY_ID);
            Class<? extends RealmObject> modelClass = getModelClass(object);
            if (modelClass != null) {
                // The primary-key field name is read from the Realm schema entry named after the
                // class's simple name rather than being fixed per class.
                String primaryKey = realmInstance.getSchema().get(modelClass.getSimpleName()).getPrimaryKey();
                RealmResults<? extends RealmObject> results = realmInstance.where(modelClass).equalTo(primaryKey, id).findAll();
                realmInstance.executeTransaction(new RemoveTransaction<>(results));
            }
        }

    }
}
