/*
 * A cache entry for one app: package name, label, cache size, ApplicationInfo and icon. AppInfo
 * stores these in sysCacheList and parcels them with writeTypedList and this CREATOR. The parcel
 * holds packageName, name, cacheSize and applicationInfo, in that order. The drawable is never
 * written, so it is null after unparceling.
 */
package com.pelrivik.android.base.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class SystemCache implements Parcelable {
    public SystemCache() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one method means
     * changing the other.
     */
    public SystemCache(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        cacheSize = in.readLong();
        applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
    }

    /**
     * Used by AppInfo's createTypedArrayList to rebuild each sysCacheList entry.
     */
    public static final Creator<SystemCache> CREATOR = new Creator<SystemCache>() {
        @Override
        public SystemCache createFromParcel(Parcel in) {
            return new SystemCache(in);
        }

        @Override
        public SystemCache[] newArray(int size) {
            return new SystemCache[size];
        }
    };

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable drawable;
    public String packageName;
    public String name;
    public long cacheSize;
    public ApplicationInfo applicationInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeLong(cacheSize);
        // The parceling flags are passed on to the nested ApplicationInfo.
        dest.writeParcelable(applicationInfo, flags);
    }
}
