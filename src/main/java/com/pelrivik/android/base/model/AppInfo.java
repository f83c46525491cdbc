/*
 * Holds the data for one installed app: names, icon, paths, cache, app and data sizes, flags, a
 * list of SystemCache entries and a selection flag. It can be passed between components as a
 * Parcelable or through Java serialization. Parceling goes through writeToParcel and the Parcel
 * constructor, which must read and write the same fields in the same order and with the same
 * types. CREATOR rebuilds instances from a Parcel. All fields are public and also have getters and
 * setters, so callers can change state either way.
 */
package com.pelrivik.android.base.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppInfo implements Parcelable, Serializable {
    public AppInfo() {
    }

    /**
     * Sets only type and size; every other field keeps its Java default (null, 0 or false).
     */
    public AppInfo(int type, int size) {
        this.type = type;
        this.size = size;
    }

    /**
     * Fills the display and source fields and sets type to 0; packageName, applicationInfo and all
     * sizes stay at their defaults.
     */
    public AppInfo(String name, Drawable drawable, long updateTime, int flags,
                   String sourceDir) {
        this.name = name;
        this.drawable = drawable;
        this.updateTime = updateTime;
        this.flags = flags;
        this.sourceDir = sourceDir;
        this.type = 0;
    }

    /**
     * Adds to the running total rather than replacing it. For example, cacheSize 100 followed by
     * addCacheSize(50) gives 150, and a negative delta lowers it.
     */
    public void addCacheSize(long delta) {
        this.cacheSize += delta;
    }

    public long getAppSize() {
        return appSize;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public String getCachePath() {
        return cachePath;
    }

    public List<String> getCachePathList() {
        return cachePathList;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getExternalPath() {
        return externalPath;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Loads a fresh icon from applicationInfo on each call and ignores the stored drawable.
     * setApplicationInfo must have been called first, or this throws a NullPointerException.
     */
    public Drawable getIcon(PackageManager packageManager) {
        return applicationInfo.loadIcon(packageManager);
    }

    public String getInternalPath() {
        return internalPath;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSize() {
        return size;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public List<SystemCache> getSysCacheList() {
        return sysCacheList;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getVirusName() {
        return virusName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isFilterProcess() {
        return isFilterProcess;
    }

    public boolean isSystemProcess() {
        return isSystemProcess;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    /**
     * Appends instead of replacing, and creates the list on the first call. Calling it with ["a"]
     * and then ["b"] leaves ["a","b"]. A null argument makes addAll throw.
     */
    public void setCachePathList(List<String> cachePathList) {
        if (this.cachePathList == null) {
            this.cachePathList = new ArrayList<>();
        }

        this.cachePathList.addAll(cachePathList);
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public void setFilterProcess(boolean filterProcess) {
        isFilterProcess = filterProcess;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    /**
     * Keeps the caller's list object itself, unlike setCachePathList, which copies the entries
     * into its own list.
     */
    public void setSysCacheList(List<SystemCache> sysCacheList) {
        this.sysCacheList = sysCacheList;
    }

    public void setSystemProcess(boolean systemProcess) {
        isSystemProcess = systemProcess;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    /**
     * Not part of the parcel, so an instance rebuilt from a Parcel has a null drawable.
     */
    public Drawable drawable;
    public String packageName;

    public boolean isCheck;

    public String name;
    public boolean isSystemProcess;
    public int flags;
    public ApplicationInfo applicationInfo;
    public String sourceDir;
    public int type;
    public int size;
    public String externalPath;
    public String internalPath;
    public String cachePath;
    public List<String> cachePathList;
    public List<SystemCache> sysCacheList;
    public long cacheSize;
    public long appSize;
    public long dataSize;
    public long updateTime;
    public boolean isFilterProcess;
    public String virusName;

    /**
     * Must read in exactly the order writeToParcel writes. Each boolean comes back from a byte,
     * where any nonzero value means true.
     */
    public AppInfo(Parcel in) {
        isFilterProcess = in.readByte() != 0;
        packageName = in.readString();
        name = in.readString();
        cacheSize = in.readLong();
        appSize = in.readLong();
        dataSize = in.readLong();
        updateTime = in.readLong();
        isSystemProcess = in.readByte() != 0;
        externalPath = in.readString();
        internalPath = in.readString();
        cachePath = in.readString();
        cachePathList = in.createStringArrayList();
        sysCacheList = in.createTypedArrayList(SystemCache.CREATOR);
        sourceDir = in.readString();
        // The ApplicationInfo class loader is passed so that the nested Parcelable can be rebuilt.
        applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        flags = in.readInt();
        type = in.readInt();
        size = in.readInt();
        isCheck = in.readByte() != 0;
    }

    /**
     * Android uses this factory to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are stored as the bytes 1 or 0, matching the "!= 0" reads in the constructor.
        dest.writeByte((byte) (isFilterProcess ? 1 : 0));
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeLong(cacheSize);
        dest.writeLong(appSize);
        dest.writeLong(dataSize);
        dest.writeLong(updateTime);
        dest.writeByte((byte) (isSystemProcess ? 1 : 0));
        dest.writeString(externalPath);
        dest.writeString(internalPath);
        dest.writeString(cachePath);
        dest.writeStringList(cachePathList);
        dest.writeTypedList(sysCacheList);
        dest.writeString(sourceDir);
        // The parameter flags, not the field, is passed here. The field is written on the next
        // line as this.flags, because the parameter shadows it.
        dest.writeParcelable(applicationInfo, flags);
        dest.writeInt(this.flags);
        dest.writeInt(type);
        dest.writeInt(size);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }
}
