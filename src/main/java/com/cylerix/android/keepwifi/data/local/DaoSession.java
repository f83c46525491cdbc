/*
 * Opens one unit of work over the database. It copies the master's DAO config, gives the copy this
 * session's identity scope, and builds the WifiDeviceMacInfo DAO on it.
 */
package com.cylerix.android.keepwifi.data.local;

import com.cylerix.android.keepwifi.data.model.WifiDeviceMacInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of each entity for one session, in the shape greenDAO generates.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final WifiDeviceMacInfoDao wifiDeviceMacInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so each session has its own identity cache and the master's shared
        // config stays unchanged.
        DaoConfig wifiDeviceMacInfoDaoConfig = daoConfigMap.get(WifiDeviceMacInfoDao.class).clone();
        wifiDeviceMacInfoDaoConfig.initIdentityScope(type);

        wifiDeviceMacInfoDao = new WifiDeviceMacInfoDao(wifiDeviceMacInfoDaoConfig, this);

        // Maps the entity class to its DAO so the session's generic methods, such as
        // insert(entity), can find it.
        registerDao(WifiDeviceMacInfo.class, wifiDeviceMacInfoDao);
    }

    public WifiDeviceMacInfoDao getWifiDeviceMacInfoDao() {
        return wifiDeviceMacInfoDao;
    }

}
