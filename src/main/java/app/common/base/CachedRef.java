/*
 * Abstract holder keeping a model only through a SoftReference, so it may be reclaimed under
 * memory pressure.
 */
package app.common.base;

import android.content.Context;

import java.lang.ref.SoftReference;

/**
 * 缓存
 * @param <T>
 */

public abstract class CachedRef<T extends Model> {

    public SoftReference<T> reference;
    public Context context;

    public CachedRef(Context context, T instance) {
        // The context argument is not used; the application context is stored.
        this.context = AppContext.getInstance().getApplication();
        reference = new SoftReference<>(instance);
    }

}
