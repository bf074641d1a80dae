/*
 * Requests the camera permission from an activity or a fragment and reports the outcome through
 * the granted and denied event sources. When the permission is already held, granted fires at once
 * with no system dialog. Otherwise a system request is made with REQUEST_CAMERA, and the owning
 * activity or fragment must forward its result to handle before observers hear anything.
 */
package ch.beekeeper.sdk.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import ch.beekeeper.sdk.core.util.EventSource;

public class PermissionManager {

    /**
     * Every request uses this code, so handle recognises only results carrying it; it must not
     * collide with other request codes used by the same activity or fragment.
     */
    private final static int REQUEST_CAMERA = 142;

    public final EventSource<String> granted = new EventSource<>();
    public final EventSource<String> denied = new EventSource<>();

    public void requestCamera(Activity activity) {
        request(activity, Manifest.permission.CAMERA);
    }

    public void requestCamera(Context context, Fragment fragment) {
        request(context, fragment, Manifest.permission.CAMERA);
    }

    private void request(Activity activity, String permission) {
        if (hasPermission(activity, permission)) {
            granted.notifyObservers(permission);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CAMERA);
        }
    }

    /**
     * The check uses the context, but the request goes through the fragment, so the result arrives
     * in the fragment's callback and must be forwarded from there.
     */
    private void request(Context context, Fragment fragment, String permission) {
        if (hasPermission(context, permission)) {
            granted.notifyObservers(permission);
        } else {
            fragment.requestPermissions(new String[]{permission}, REQUEST_CAMERA);
        }
    }

    private boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when the result was consumed. A single granted permission fires granted, and a
     * single denied one fires denied. Empty arrays, as from a cancelled request, fire nothing and
     * return false, as does any other request code.
     */
    public boolean handle(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && permissions.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    granted.notifyObservers(permissions[0]);
                } else if (permissions.length == 1) {
                    denied.notifyObservers(permissions[0]);
                } else {
                    return false;
                }

                return true;
            }
            default:
                return false;
        }
    }
}
