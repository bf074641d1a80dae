// Stands in for net.gotev.uploadservice.okhttp.OkHttpStack of net.gotev:uploadservice-okhttp 3.0.x
// (not on Maven Central in that version): the OkHttp client the uploads are sent with.
package net.gotev.uploadservice.okhttp;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpStack {

    private final OkHttpClient client;

    public OkHttpStack() {
        this(new OkHttpClient());
    }

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    public Call newCall(Request request) {
        return client.newCall(request);
    }
}
