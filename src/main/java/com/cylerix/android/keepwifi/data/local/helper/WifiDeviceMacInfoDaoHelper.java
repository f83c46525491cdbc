/*
 * Wraps greenDAO access to a table that maps MAC prefixes to device vendor names. Each call takes
 * a fresh session from the DaoManager singleton held since construction. Inserts and lookups both
 * upper-case the prefix, so matching ignores case as long as rows are written through insertData.
 * Each method catches any Throwable, prints it and returns a fallback (null, false, 0 or ""), so
 * callers cannot tell a failure from a missing row.
 */
package com.cylerix.android.keepwifi.data.local.helper;

import com.cylerix.android.keepwifi.data.local.WifiDeviceMacInfoDao;
import com.cylerix.android.keepwifi.data.model.WifiDeviceMacInfo;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class WifiDeviceMacInfoDaoHelper {
    public DaoManager daoManager;

    public WifiDeviceMacInfoDaoHelper() {
        daoManager = DaoManager.getInstance();
    }

    public WifiDeviceMacInfoDao getDao() {
        try {
            return daoManager.getDaoSession().getWifiDeviceMacInfoDao();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true when greenDAO's insert gives a row id other than -1. A null macHead throws at
     * toUpperCase, and the catch turns that into false.
     */
    public boolean insertData(String macHead, String deviceCompanyName) {
        try {
            long cnt = daoManager.getDaoSession().getWifiDeviceMacInfoDao()
                    .insert(new WifiDeviceMacInfo(macHead.toUpperCase(), deviceCompanyName));
            return cnt != -1;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isExistData(String macHead) {
        try {
            QueryBuilder<WifiDeviceMacInfo> qb = daoManager.getDaoSession()
                    .queryBuilder(WifiDeviceMacInfo.class);
            qb.where(WifiDeviceMacInfoDao.Properties.MacHead.eq(macHead.toUpperCase()));
            // Counts rows matching the upper-cased prefix, so "a4:5e" and "A4:5E" hit the same
            // row.
            return qb.count() > 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public long queryDataCount() {
        try {
            QueryBuilder<WifiDeviceMacInfo> qb = daoManager.getDaoSession()
                    .queryBuilder(WifiDeviceMacInfo.class);
            return qb.count();
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * If several rows share a prefix, the first row in the list wins. No match, or an error,
     * yields "" rather than null.
     */
    public String queryDeviceCompanyName(String macHead) {
        try {
            QueryBuilder<WifiDeviceMacInfo> qb = daoManager.getDaoSession()
                    .queryBuilder(WifiDeviceMacInfo.class);
            qb.where(WifiDeviceMacInfoDao.Properties.MacHead.eq(macHead.toUpperCase()));
            List<WifiDeviceMacInfo> result = qb.list();
            if (result != null && !result.isEmpty()) {
                return result.get(0).getDeviceCompanyName();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
