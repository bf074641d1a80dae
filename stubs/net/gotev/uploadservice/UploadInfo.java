// Stands in for net.gotev.uploadservice.UploadInfo of net.gotev:uploadservice 3.0.x (Maven Central
// serves only 3.3): where an upload stands, as carried by the status broadcasts.
package net.gotev.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadInfo implements Parcelable {

    private final String uploadId;
    private final long uploadedBytes;
    private final long totalBytes;

    UploadInfo(String uploadId, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * 0 to 100; 0 while the size of the request is unknown.
     */
    public int getProgressPercent() {
        return totalBytes > 0 ? (int) (uploadedBytes * 100 / totalBytes) : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uploadId);
        parcel.writeLong(uploadedBytes);
        parcel.writeLong(totalBytes);
    }

    public static final Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {
        @Override
        public UploadInfo createFromParcel(Parcel parcel) {
            return new UploadInfo(parcel.readString(), parcel.readLong(), parcel.readLong());
        }

        @Override
        public UploadInfo[] newArray(int size) {
            return new UploadInfo[size];
        }
    };
}
