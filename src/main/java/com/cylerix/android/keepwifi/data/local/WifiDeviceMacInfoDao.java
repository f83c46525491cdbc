/*
 * Maps WifiDeviceMacInfo objects to the three columns _id, MAC_HEAD and DEVICE_COMPANY_NAME and
 * back. greenDAO calls bindValues when writing, readKey and readEntity when reading, and
 * updateKeyAfterInsert after an insert. A column's position is the same number throughout: the
 * Property ordinal, the cursor offset from the entity's first column, and the bind index minus
 * one.
 */
package com.cylerix.android.keepwifi.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.android.keepwifi.data.model.WifiDeviceMacInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WIFI_DEVICE_MAC_INFO" (entity WifiDeviceMacInfo), in the shape greenDAO
 * generates.
 */
public class WifiDeviceMacInfoDao extends AbstractDao<WifiDeviceMacInfo, Long> {

    public static final String TABLENAME = "WIFI_DEVICE_MAC_INFO";

    /**
     * Properties of entity WifiDeviceMacInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is declared INTEGER PRIMARY KEY, so in SQLite it is the rowid itself.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacHead = new Property(1, String.class, "macHead", false, "MAC_HEAD");
        public final static Property DeviceCompanyName = new Property(2, String.class, "deviceCompanyName", false, "DEVICE_COMPANY_NAME");
    }


    public WifiDeviceMacInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_DEVICE_MAC_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MAC_HEAD\" TEXT," + // 1: macHead
                "\"DEVICE_COMPANY_NAME\" TEXT);"); // 2: deviceCompanyName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFI_DEVICE_MAC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WifiDeviceMacInfo entity) {
        // Statements are reused between rows, so clearing matters: a field left unbound stays NULL
        // instead of keeping the previous row's value.
        stmt.clearBindings();

        // A null id leaves _id unbound, and SQLite picks a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String macHead = entity.getMacHead();
        if (macHead != null) {
            stmt.bindString(2, macHead);
        }

        String deviceCompanyName = entity.getDeviceCompanyName();
        if (deviceCompanyName != null) {
            stmt.bindString(3, deviceCompanyName);
        }
    }

    /**
     * Same binding as the overload above, for the platform statement type; the two must change
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WifiDeviceMacInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String macHead = entity.getMacHead();
        if (macHead != null) {
            stmt.bindString(2, macHead);
        }

        String deviceCompanyName = entity.getDeviceCompanyName();
        if (deviceCompanyName != null) {
            stmt.bindString(3, deviceCompanyName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is above 0 when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WifiDeviceMacInfo readEntity(Cursor cursor, int offset) {
        WifiDeviceMacInfo entity = new WifiDeviceMacInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macHead
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // deviceCompanyName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WifiDeviceMacInfo entity, int offset) {
        // Overwrites every field of an existing object, nulls included, so an object can be
        // refilled in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacHead(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceCompanyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(WifiDeviceMacInfo entity, long rowId) {
        // Example: an insert with a null id that SQLite gives rowid 12 leaves the entity with id
        // 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WifiDeviceMacInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WifiDeviceMacInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update methods write this entity back by its key.
        return true;
    }

}
