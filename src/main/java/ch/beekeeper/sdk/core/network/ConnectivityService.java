/*
 * Singleton that caches an online flag and keeps it current from connectivity broadcasts, pushing
 * each change from online to offline, or back, to the EventSource. isOnline asks the
 * ConnectivityManager afresh on every call; the cached flag only serves to detect changes.
 */
package ch.beekeeper.sdk.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ch.beekeeper.sdk.core.util.EventSource;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The device's network state, read from the ConnectivityManager. Observers of the change source hear
 * true or false each time the device goes on- or offline.
 */
@Singleton
public class ConnectivityService {

    private final ConnectivityManager connectivityManager;
    private final EventSource<Boolean> connectivityChangeSource = new EventSource<>();

    private boolean online;

    @Inject
    public ConnectivityService(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured before the receiver exists, so the first broadcast is compared against the real
        // starting state.
        online = isOnline();
        // Registered on the application context, so the receiver is not tied to the injected
        // context. CONNECTIVITY_ACTION is sticky, so onReceive runs right after registering, and
        // the state check drops that call when nothing changed.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean nowOnline = isOnline();
                // The broadcast also comes for changes between networks; only a change of the
                // online state is passed on.
                if (nowOnline != online) {
                    online = nowOnline;
                    connectivityChangeSource.notifyObservers(nowOnline);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the manager returns null, and that counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public EventSource<Boolean> getConnectivityChangeSource() {
        return connectivityChangeSource;
    }
}
