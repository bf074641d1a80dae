/*
 * Holds a client id that page JavaScript passes in through the setClientId bridge method, which is
 * why that method carries @JavascriptInterface. hasClientId is false until a value arrives.
 */
package ch.beekeeper.sdk.ui.authentication;

import android.webkit.JavascriptInterface;

class AnalyticsClientIdHelper {

    public static final String JS_OBJECT_NAME = "BeekeeperAnalytics";
    private String clientId;

    protected AnalyticsClientIdHelper() {
    }

    @JavascriptInterface
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean hasClientId() {
        return clientId != null;
    }
}
