/*
 * A singleton whose typed get and put methods choose a backend on every call from the static
 * mmkvFailed: MMKV's default instance while it is false, and prefs/editor otherwise. The expected
 * order is initMmkv, then getInstance().init(context). The constructor only opens MMKV if initMmkv
 * already succeeded, and ensureMmkv and ensurePrefs open their backend lazily on each access. The
 * boolean getters write the default back when a key is missing; the int, long and string getters
 * leave storage untouched.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import app.common.base.AppContext;

import com.pelrivik.android.base.utils.L;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Key-value store backed by MMKV that falls back to the default SharedPreferences once mmkvFailed
 * is set. Methods named getPrefs* and putPrefs* always use SharedPreferences.
 */
public class PrefsStore {
    /**
     * Created lazily by getInstance under a lock on the class; the fields below that are static
     * are shared by every PrefsStore.
     */
    public static PrefsStore instance;
    /**
     * Set by init and used by ensurePrefs; when it is null, ensurePrefs falls back to the
     * application from AppContext.
     */
    public static Context appContext;
    public SharedPreferences prefs;
    /**
     * Created once from prefs and reused. Each put commits synchronously, so every write blocks
     * until it is stored.
     */
    public SharedPreferences.Editor editor;
    public static MMKV mmkv;
    public static boolean mmkvInitialized;
    /**
     * Set by initMmkv on failure or by ensureMmkv when opening MMKV throws. While mmkvInitialized
     * stays true, nothing in this class clears it, so reads and writes stay on SharedPreferences
     * from then on.
     */
    public static boolean mmkvFailed;

    /**
     * Returns mmkvFailed, so true means failure. After a success, later calls skip initialize and
     * return false; after a failure, mmkvInitialized stays false, so the next call retries.
     */
    public static boolean initMmkv(Context ctx) {
        try {
            if (!mmkvInitialized) {
                String root = MMKV.initialize(ctx);
                L.debug("mmkv root: " + root);
                mmkvInitialized = true;
                mmkvFailed = false;
            }
        } catch (Throwable e){
            e.printStackTrace();
            mmkvInitialized = false;
            mmkvFailed = true;
        }
        return mmkvFailed;
    }

    public PrefsStore() {
        try {
            // Without a prior successful initMmkv, mmkv stays null here, and ensureMmkv tries
            // again on first use.
            if(mmkvInitialized)
                mmkv = MMKV.defaultMMKV();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx) {
        // Only acts while a piece is missing; once prefs and editor exist, later contexts passed
        // here are ignored.
        if (isUnset()) {
            appContext = ctx;
            initPrefs(appContext);
        }
    }

    public boolean isUnset() {
        return (appContext == null || prefs == null || editor == null);
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            // Any exception from either backend becomes defValue.
            if (mmkvFailed)
                return getPrefsBoolean(key, defValue);
            else
                return getMmkvBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public final boolean getMmkvBoolean(String key, boolean defValue) {
        ensureMmkv();
        // A missing key is first stored with defValue through putBoolean, so the key exists from
        // then on. The decode then reads that value back.
        if (mmkv != null && !mmkv.contains(key)) {
            putBoolean(key, defValue);
        }
        try {
            return mmkv.decodeBool(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            putBoolean(key, defValue);
            return defValue;
        }
    }

    /**
     * Synchronized with the other getPrefs/putPrefs methods, so a read and its write-back of a
     * missing key do not interleave with other SharedPreferences writes made through this
     * instance.
     */
    public synchronized boolean getPrefsBoolean(String key, boolean defValue) {
        ensurePrefs();
        if (prefs != null && !prefs.contains(key)) {
            putPrefsBoolean(key, defValue);
        }
        try {
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when getBoolean threw, for example with a ClassCastException for a key
        // stored as another type; that stored value is then overwritten with defValue.
        putPrefsBoolean(key, defValue);
        return defValue;
    }

    public int getInt(String key) {
        if (mmkvFailed) {
            // Both backends use 0 as the default for the one-argument form.
            return getPrefsInt(key, 0);
        }
        return getMmkvInt(key);
    }

    public int getInt(String key, int defValue) {
        if (mmkvFailed) {
            return getPrefsInt(key, defValue);
        }
        return getMmkvInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        if (mmkvFailed) {
            return getPrefsLong(key, defValue);
        }
        return getMmkvLong(key, defValue);
    }

    public synchronized int getPrefsInt(String key, int defValue) {
        ensurePrefs();
        try {
            // Unlike the boolean path, a mistyped stored value is left in place, and only defValue
            // is returned.
            return prefs.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public synchronized Set<String> getStringSet(String key) {
        if (mmkvFailed) {
            return getPrefsStringSet(key);
        }
        ensureMmkv();
        if (mmkv != null) {
            // The default is a fresh empty HashSet, so a missing key yields an empty set rather
            // than null.
            return mmkv.getStringSet(key, new HashSet<>());
        }
        return getPrefsStringSet(key);
    }

    public synchronized Set<String> getPrefsStringSet(String key) {
        ensurePrefs();
        return prefs.getStringSet(key, new HashSet<>());
    }

    public synchronized long getPrefsLong(String key, long defValue) {
        ensurePrefs();
        try {
            return prefs.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public String getString(String key, String defValue) {
        if (mmkvFailed) {
            return getPrefsString(key, defValue);
        }
        return getMmkvString(key, defValue);
    }

    public synchronized String getPrefsString(String key, String defValue) {
        ensurePrefs();
        try {
            return prefs.getString(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Always reads SharedPreferences, whatever mmkvFailed says. The value is a Base64 string
     * holding Java-serialized bytes. A missing key or any decode or deserialization failure
     * returns null. cls is not consulted, and the cast is unchecked.
     */
    public <T> T getObject(String key, Class<T> cls) {
        ensurePrefs();
        T result = null;
        if (prefs.contains(key)) {
            String base64 = prefs.getString(key, null);
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                byte[] base64Bytes = Base64.decode(base64, Base64.DEFAULT);
                bais = new ByteArrayInputStream(base64Bytes);
                ois = new ObjectInputStream(bais);
                result = (T) ois.readObject();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The outer catch keeps any failure, including one from the SharedPreferences fallback, from
     * reaching the caller; putInt, putLong and putString have no such catch.
     */
    public void putBoolean(String key, boolean val) {
        try {
            if (mmkvFailed) {
                putPrefsBoolean(key, val);
            } else {
                ensureMmkv();
                if (mmkv != null) {
                    try {
                        mmkv.encode(key, val);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // defaultMMKV returned null without throwing; this write goes to
                    // SharedPreferences, which the MMKV read path does not consult while
                    // mmkvFailed is false.
                    putPrefsBoolean(key, val);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void putPrefsBoolean(String key, boolean val) {
        ensurePrefs();
        if (editor != null) {
            editor.putBoolean(key, val);
            editor.commit();
        }
    }

    public void putInt(String key, int val) {
        if (mmkvFailed) {
            putPrefsInt(key, val);
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.encode(key, val);
            } else {
                putPrefsInt(key, val);
            }
        }
    }

    public synchronized void putPrefsInt(String key, int val) {
        ensurePrefs();
        if (editor != null) {
            editor.putInt(key, val);
            editor.commit();
        }
    }

    /**
     * Opening throws, for example, when MMKV was never initialized; the catch switches the whole
     * store to SharedPreferences by setting mmkvFailed.
     */
    public final void ensureMmkv() {
        if (mmkv == null) {
            try {
                mmkv = MMKV.defaultMMKV();
            } catch (Throwable e) {
                e.printStackTrace();
                mmkvFailed = true;
            }
        }
    }

    public void putLong(String key, long val) {
        if (mmkvFailed) {
            putPrefsLong(key, val);
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.encode(key, val);
            } else {
                putPrefsLong(key, val);
            }
        }
    }

    public synchronized void putPrefsLong(String key, long val) {
        ensurePrefs();
        if (editor != null) {
            editor.putLong(key, val);
            editor.commit();
        }
    }

    /**
     * Returns this in both branches so calls can be chained.
     */
    public PrefsStore putStringSet(String key, Set<String> values) {
        if (mmkvFailed) {
            return putPrefsStringSet(key, values);
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.putStringSet(key, values);
                return this;
            } else {
                return putPrefsStringSet(key, values);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PrefsStore putPrefsStringSet(String key, Set<String> values) {
        ensurePrefs();
        if (editor != null) {
            editor.putStringSet(key, values);
            editor.commit();
        }
        return this;
    }

    public void putString(String key, String val) {
        if (mmkvFailed) {
            putPrefsString(key, val);
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.encode(key, val);
            } else {
                putPrefsString(key, val);
            }
        }
    }

    public synchronized void putPrefsString(String key, String val) {
        ensurePrefs();
        if (editor != null) {
            editor.putString(key, val);
            editor.commit();
        }
    }

    public void remove(String key) {
        if (mmkvFailed) {
            ensurePrefs();
            // Edits through the shared editor right after ensurePrefs, so it relies on ensurePrefs
            // having produced one.
            editor.remove(key);
            editor.commit();
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.removeValueForKey(key);
            } else {
                ensurePrefs();
                editor.remove(key);
                editor.commit();
            }
        }
    }

    public final String getMmkvString(String key, String defValue) {
        ensureMmkv();
        if (mmkv != null) {
            return mmkv.decodeString(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * Boxed result with 0 as default; getInt unboxes it.
     */
    public final Integer getMmkvInt(String key) {
        ensureMmkv();
        Integer value = 0;
        if (mmkv != null) {
            value = mmkv.decodeInt(key, 0);
        }
        return value;
    }

    public Integer getMmkvInt(String key, int defValue) {
        ensureMmkv();
        if (mmkv != null) {
            return mmkv.decodeInt(key, defValue);
        }
        return defValue;
    }

    /**
     * getLong passes a primitive long, which is autoboxed to this Long parameter.
     */
    public final Long getMmkvLong(String key, Long defValue) {
        ensureMmkv();
        if (mmkv != null) {
            return mmkv.decodeLong(key, defValue);
        }
        return defValue;
    }

    /**
     * Context-first helpers for the analytics SDK. They always use their own private
     * SharedPreferences file, never MMKV or the default preferences.
     */
    public static SharedPreferences getSdkPrefs(Context context) {
        return context.getSharedPreferences("sdk_agent_prefs", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defValue) {
        return getSdkPrefs(context).getString(key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return getSdkPrefs(context).getBoolean(key, defValue);
    }

    public static long get(Context context, String key, long defValue) {
        return getSdkPrefs(context).getLong(key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return getSdkPrefs(context).getInt(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        getSdkPrefs(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, boolean value) {
        getSdkPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void put(Context context, String key, long value) {
        getSdkPrefs(context).edit().putLong(key, value).commit();
    }

    public static void put(Context context, String key, int value) {
        getSdkPrefs(context).edit().putInt(key, value).commit();
    }

    public static void remove(Context context, String key) {
        getSdkPrefs(context).edit().remove(key).commit();
    }

    /**
     * Static and overloaded on a leading Context, so it reaches the static get/put helpers on the
     * analytics file rather than the instance getLong(String, long).
     */
    public static long getLong(Context context, String key, long defValue) {
        return get(context, key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        put(context, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    /**
     * A null context falls back to the application from AppContext. If both are null, prefs stays
     * null, and ensurePrefs tries again on the next access.
     */
    public final void initPrefs(Context context) {
        if (prefs == null) {
            if (context != null || (AppContext.getInstance().getApplication() != null)) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context == null ? AppContext.getInstance().getApplication() : context);
                editor = prefs.edit();
            }
        }
    }

    public void ensurePrefs() {
        try {
            if (prefs == null || editor == null) {
                // Exceptions are swallowed, so prefs and editor can still be null afterwards; the
                // callers that check editor for null then skip their write.
                prefs = PreferenceManager.getDefaultSharedPreferences(appContext != null ? appContext : AppContext.getInstance().getApplication());
                editor = prefs.edit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
