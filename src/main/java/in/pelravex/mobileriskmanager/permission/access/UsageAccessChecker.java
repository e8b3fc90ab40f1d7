/*
 * Checks whether the usage-stats app op is allowed for this app's uid and package, and logs when
 * it is not.
 */
package in.pelravex.mobileriskmanager.permission.access;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import in.pelravex.logger.Logger;

public final class UsageAccessChecker {
    private UsageAccessChecker() {
    }

    /** Whether the user allowed this app usage access (the app op for usage stats). */
    public static boolean hasUsageAccess(Context context, Logger logger) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, any other mode and a missing
        // AppOpsManager all give false.
        boolean allowed = appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        if (!allowed) {
            logger.info("Usage access not granted");
        }
        return allowed;
    }
}
