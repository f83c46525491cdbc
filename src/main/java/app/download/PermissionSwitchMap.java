/*
 * Indexed by ordinal: YES gives 1, NO gives 2, and any other constant keeps the array default 0.
 */
package app.download;

import com.cylerix.android.keepwifi.util.BackgroundPermission;

// Maps BackgroundPermission constants to switch case indices.
public final class PermissionSwitchMap
{
    public static final int[] CASE_INDEX = new int[BackgroundPermission.values().length];

    static
    {
        CASE_INDEX[BackgroundPermission.YES.ordinal()] = 1;
        CASE_INDEX[BackgroundPermission.NO.ordinal()] = 2;
    }
}
