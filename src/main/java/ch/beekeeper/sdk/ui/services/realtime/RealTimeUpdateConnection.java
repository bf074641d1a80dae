/*
 * Binds an Activity to RealTimeUpdateService and keeps at most one channel subscription,
 * forwarding that channel's status and item events through its own long-lived pipes so listeners
 * stay attached across channel changes. Credentials set before the service connects are stored and
 * subscribed to in onServiceConnected; changing them while connected unsubscribes the old channel
 * first. destroy unbinds the service and detaches the pipes.
 */
package ch.beekeeper.sdk.ui.services.realtime;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.EventPipe;
import ch.beekeeper.sdk.core.util.EventSource;

import java.util.Arrays;

public class RealTimeUpdateConnection  implements Destroyable {

    private final Activity activity;
    private RealTimeUpdateService realTimeService;
    private Channel channel;

    private byte[] channelKey;
    private String channelName;
    private boolean isBound = false;

    /**
     * Listeners register on these pipes through the getters; updateChannel attaches them to the
     * current channel's own pipes.
     */
    private final EventPipe<Object> items = new EventPipe<>();
    private final EventPipe<Channel.STATUS> status = new EventPipe<>();


    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            realTimeService = ((RealTimeUpdateService.ServiceBinder) service).getService();
            // Subscribes with credentials stored before the connection; with no channel name
            // nothing happens.
            if (channel == null){
                subscribe();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            unbind();
        }
    };

    public RealTimeUpdateConnection(@NonNull Activity activity) {
        this.activity = activity;
        bind();
    }


    private void bind() {
        Intent intent = new Intent(activity, RealTimeUpdateService.class);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    @Override
    public void destroy() {
        // The flag makes a second destroy call do nothing instead of unbinding twice.
        if (isBound) {
            activity.unbindService(serviceConnection);
            unbind();
            isBound = false;
        }
    }

    public void unsetChannelCredentials(){
        setChannelCredentials(null, null);
    }

    public void setChannelCredentials(@Nullable String channelName, byte[] key ){
        // Identical name and key make this a no-op; Arrays.equals treats two null keys as equal,
        // so repeated unsetChannelCredentials calls change nothing.
        if (!TextUtils.equals(this.channelName, channelName) || !Arrays.equals(this.channelKey, key)){
            if (realTimeService != null){
                unsubscribe();
                this.channelName = channelName;
                this.channelKey = key;
                subscribe();
            }else{
                // Without a connected service the values are only stored; onServiceConnected
                // subscribes with them later.
                this.channelKey = key;
                this.channelName = channelName;
            }
        }
    }

    private void subscribe(){
        if (channelName != null){
            updateChannel(realTimeService.subscribeToChannel(channelName, channelKey));
        }
    }

    private void unsubscribe(){
        if(channelName != null){
            // Pipes are detached before the service unsubscribes, so no events from the old
            // channel reach listeners.
            updateChannel(null);
            realTimeService.unsubscribeChannel(channelName);
        }
    }

    private void unbind(){
        if (realTimeService != null && channel != null) {
            realTimeService.unsubscribeChannel(channel.getChannelName());
        }
        updateChannel(null);
        this.realTimeService = null;
    }

    /**
     * Moves both pipes from the old channel to the new one; passing null just detaches them.
     */
    private void updateChannel(Channel newChannel){
        if (channel != null){
            channel.status.remove(status);
            channel.items.remove(items);
        }
        channel = newChannel;
        if (channel != null){
            channel.status.add(status);
            channel.items.add(items);
        }
    }

    public EventSource<Channel.STATUS> getStatusSource(){
        return status;
    }

    public EventSource<Object> getItemSource(){
        return items;
    }
}
