/*
 * Lazily builds a single DaoManager and, on demand, one open helper, DaoMaster and DaoSession that
 * every caller then shares.
 */
package com.cylerix.android.keepwifi.data.local.helper;

import android.content.Context;

import com.cylerix.android.keepwifi.data.local.DaoMaster;
import com.cylerix.android.keepwifi.data.local.DaoSession;

import app.common.base.AppContext;

/**
 * Process-wide access to the greenDAO session of the MAC-vendor database. The database is opened
 * on the first getDaoSession call, with the application from AppContext, and stays open.
 */
public class DaoManager {

    public static final String DB_NAME = "wifi_device_mac_info.db";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile DaoManager instance;

    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Throws when AppContext has no application yet; the helper's callers catch that.
     */
    public synchronized DaoSession getDaoSession() {
        // The method is synchronized, so two first calls cannot open two helpers; later calls
        // return the cached session.
        if (daoSession == null) {
            Context context = AppContext.getInstance().getApplication();
            // DB_NAME is a file in the app's databases directory, created with its table on first
            // open.
            helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            daoMaster = new DaoMaster(helper.getWritableDb());
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
