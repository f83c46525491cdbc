/*
 * A Parcelable traffic record for one app: upload, download and total counts, plus a package name
 * and a uid. The Parcel constructor and writeToParcel read and write them in the order upload,
 * download, totalTraffic, pkgname, uid, and CREATOR uses that constructor.
 */
package com.pelrivik.android.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrafficInfo implements Parcelable {
    public TrafficInfo() {
    }

    /**
     * The read order must match writeToParcel exactly, or the values end up in the wrong fields.
     */
    public TrafficInfo(Parcel in) {
        upload = in.readLong();
        download = in.readLong();
        totalTraffic = in.readLong();
        pkgname = in.readString();
        uid = in.readInt();
    }

    public static final Creator<TrafficInfo> CREATOR = new Creator<TrafficInfo>() {
        @Override
        public TrafficInfo createFromParcel(Parcel in) {
            return new TrafficInfo(in);
        }

        @Override
        public TrafficInfo[] newArray(int size) {
            return new TrafficInfo[size];
        }
    };

    public long getDownload() {
        return download;
    }

    public String getPkgname() {
        return pkgname;
    }

    public long getTotalTraffic() {
        return totalTraffic;
    }

    public int getUid() {
        return uid;
    }

    public long getUpload() {
        return upload;
    }

    public void setDownload(long download) {
        this.download = download;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public void setTotalTraffic(long totalTraffic) {
        this.totalTraffic = totalTraffic;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpload(long upload) {
        this.upload = upload;
    }

    public long upload;
    public long download;
    /**
     * Stored on its own; nothing in this class keeps it equal to upload plus download.
     */
    public long totalTraffic;

    public String pkgname;
    /**
     * Written with writeInt and read back with readInt, matching its int type.
     */
    public int uid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(upload);
        dest.writeLong(download);
        dest.writeLong(totalTraffic);
        dest.writeString(pkgname);
        dest.writeInt(uid);
    }
}
