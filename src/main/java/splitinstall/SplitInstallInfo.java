/*
 * Holds an Android Context and its package name, read once at construction; only code in this
 * package, such as SplitInstallInfoFactory, can create it.
 */
package splitinstall;

import android.content.Context;

import v2.Logger;

/**
 * Provides Android split installation information.
 */
public final class SplitInstallInfo {

    private static final Logger logger = new Logger("SplitInstallInfoProvider");

    private final Context context;

    private final String packageName;

    SplitInstallInfo(Context context) {
        this.context = context;
        // Calls context immediately, so a null context fails here.
        this.packageName = context.getPackageName();
    }
}
