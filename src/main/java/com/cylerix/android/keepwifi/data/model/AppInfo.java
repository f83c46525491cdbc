/*
 * Holds one row of a list shown by a multi-type adapter. getItemType tells the adapter whether the
 * row is an app entry or one of the five other kinds named by the ITEM_TYPE constants. The (type,
 * label) constructor builds non-app rows, while the (packageName, appName) constructor builds app
 * rows that keep the default ITEM_TYPE_APP. Apart from that, the class is plain mutable state
 * behind getters and setters, and the public fields can also be written directly.
 */
package com.cylerix.android.keepwifi.data.model;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.lang.ref.WeakReference;

public class AppInfo implements MultiItemEntity {

    public static final int ITEM_TYPE_APP = 0;
    public static final int ITEM_TYPE_LABEL1 = 1;
    public static final int ITEM_TYPE_LABEL2 = 2;
    public static final int ITEM_TYPE_SOCIAL = 3;
    public static final int ITEM_TYPE_SYSTEM = 4;
    public static final int ITEM_TYPE_OTHER = 5;

    /**
     * Defaults to ITEM_TYPE_APP, so only the (type, label) constructor or setItemType gives a row
     * another type.
     */
    public int itemType = ITEM_TYPE_APP;

    /**
     * Held weakly, so the drawable can be garbage-collected while the row is still listed; readers
     * must check icon.get() for null before drawing it.
     */
    public WeakReference<Drawable> icon; // 应用图标
    public String label; // 显示标签
    public String from = null;// 信息来源
    public String fromName = null; // 信息来源名称
    public long size = 0; // 大小
    public String packageName; // 包名
    public String appName; // app名称
    public int index; // 应用标号
    public long lastTimeUsed; //最后使用时间
    public long firstInstallTime;
    public long longVersionCode;
    /**
     * Selection state lives on the row itself, so it survives the view being recycled and redrawn.
     */
    public boolean isSelected = false;
    public boolean isSys; //true为系统软件, fasle为用户软件
    public boolean isNotified; //是否已通知
    public boolean isAd = false; //是否为Ad

    public AppInfo() {
    }

    /**
     * For rows that carry only a type and a text label; packageName and appName stay null here.
     */
    public AppInfo(int type, String label) {
        this.itemType = type;
        this.label = label;
    }

    /**
     * For app rows: itemType stays ITEM_TYPE_APP, and label is left null, so the app's name is in
     * appName, not label.
     */
    public AppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLongVersionCode() {
        return longVersionCode;
    }

    public void setLongVersionCode(long longVersionCode) {
        this.longVersionCode = longVersionCode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public boolean isNotified() {
        return isNotified;
    }

    public void setNotified(boolean notified) {
        isNotified = notified;
    }

    public boolean isAd() {
        return isAd;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public WeakReference<Drawable> getIcon() {
        return icon;
    }

    public void setIcon(WeakReference<Drawable> icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public boolean isSys() {
        return isSys;
    }

    public void setSys(boolean sys) {
        isSys = sys;
    }

    /**
     * Required by MultiItemEntity; the adapter uses this value to pick the layout registered for
     * it.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Changing the type of a row that is already shown only takes effect once the adapter rebinds
     * that position.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
