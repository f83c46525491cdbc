/*
 * Opens this app's store listing through a view intent built from the package name.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.common.base.AppContext;

public class MarketUtils {

    public static final String MARKET_DETAILS_URL = "market://details?id=";
    public static final String WEB_DETAILS_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens this app's page in the app store; when nothing handles market:// links, opens the
     * store's web page instead. A null context uses the application context.
     */
    public static void goToMarket(Context context) {
        Context ctx = context == null ? AppContext.getInstance().getApplication() : context;
        String packageName = ctx.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS_URL + packageName));
        if (intent.resolveActivity(ctx.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_DETAILS_URL + packageName));
        }
        // Starting an activity from a non-Activity context, such as the application, throws unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If nothing handles even the web link, startActivity throws; the exception is printed and
        // the call returns normally.
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
