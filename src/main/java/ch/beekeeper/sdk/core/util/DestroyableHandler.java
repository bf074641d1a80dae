/*
 * Android Handler that, once destroyed, drops every pending callback and message; the null token
 * passed to removeCallbacksAndMessages matches all of them.
 */
package ch.beekeeper.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

public class DestroyableHandler extends Handler implements Destroyable {

    public DestroyableHandler() {
    }

    public DestroyableHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void destroy() {
        removeCallbacksAndMessages(null);
    }
}
