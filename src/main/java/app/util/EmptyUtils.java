/*
 * Null-or-empty tests for text, collections, arrays, maps and the framework and AndroidX sparse
 * containers. The Object overload tests one container type after another and returns true at the
 * first empty match. A non-null value of any other type, or a non-empty one, falls through to
 * false.
 */
package app.util;

import android.os.Build;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class EmptyUtils {

    public static boolean isEmpty(CharSequence text) {
        // Measures the string form, so any CharSequence such as a StringBuilder works: null and ""
        // give true, while " " gives false because whitespace is not trimmed.
        return text == null || text.toString().length() == 0;
    }
    
    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
    
    public static boolean isNotEmpty(Collection collection) {
        return !isEmpty(collection);
    }
    
    /**
     * Java picks an overload by static type, so a String held in an Object variable lands here; it
     * still gives the same answer through the CharSequence branch.
     */
    public static boolean isEmpty(final Object input) {
        if (input == null) {
            return true;
        }

        // Array.getLength also handles primitive arrays, e.g. new int[0] is empty and new int[]{7}
        // is not.
        if (input.getClass().isArray() && Array.getLength(input) == 0) {
            return true;
        }

        if (input instanceof CharSequence && input.toString().length() == 0) {
            return true;
        }

        if (input instanceof Collection && ((Collection) input).isEmpty()) {
            return true;
        }

        if (input instanceof Map && ((Map) input).isEmpty()) {
            return true;
        }

        // The AndroidX SimpleArrayMap does not implement Map, so it needs its own branch.
        if (input instanceof androidx.collection.SimpleArrayMap && ((androidx.collection.SimpleArrayMap) input).isEmpty()) {
            return true;
        }

        if (input instanceof SparseArray && ((SparseArray) input).size() == 0) {
            return true;
        }

        if (input instanceof SparseBooleanArray && ((SparseBooleanArray) input).size() == 0) {
            return true;
        }

        if (input instanceof SparseIntArray && ((SparseIntArray) input).size() == 0) {
            return true;
        }

        // The SDK check comes first so the SparseLongArray class, added in API 18, is only touched
        // on devices that have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && input instanceof SparseLongArray && ((SparseLongArray) input).size() == 0) {
            return true;
        }

        // The AndroidX LongSparseArray is a different class from android.util.LongSparseArray
        // below, so both need a branch.
        if (input instanceof androidx.collection.LongSparseArray && ((androidx.collection.LongSparseArray) input).size() == 0) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && input instanceof LongSparseArray && ((LongSparseArray) input).size() == 0) {
            return true;
        }

        return false;
    }
    
    public static boolean isNotEmpty(final Object input) {
        return !isEmpty(input);
    }
}
