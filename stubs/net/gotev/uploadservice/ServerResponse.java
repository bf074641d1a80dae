// Stands in for net.gotev.uploadservice.ServerResponse of net.gotev:uploadservice 3.0.x (Maven
// Central serves only 3.3): the server's answer to a finished upload.
package net.gotev.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.Charset;

/**
 * Holds the HTTP status code and raw body of an upload's server answer, and writes both through a
 * Parcel in that order.
 */
public class ServerResponse implements Parcelable {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final int httpCode;
    private final byte[] body;

    ServerResponse(int httpCode, byte[] body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    public String getBodyAsString() {
        return new String(body, UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(httpCode);
        parcel.writeByteArray(body);
    }

    public static final Creator<ServerResponse> CREATOR = new Creator<ServerResponse>() {
        @Override
        public ServerResponse createFromParcel(Parcel parcel) {
            return new ServerResponse(parcel.readInt(), parcel.createByteArray());
        }

        @Override
        public ServerResponse[] newArray(int size) {
            return new ServerResponse[size];
        }
    };
}
