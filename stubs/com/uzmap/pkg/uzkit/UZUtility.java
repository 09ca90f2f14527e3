// Stand-in for the app engine: its utilities.
package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;

import java.io.File;

public class UZUtility {

    /** The app's cache folder in external storage, ending with a separator. */
    public static String getExternalCacheDir() {
        return ActivityThread.currentApplication().getExternalCacheDir() + File.separator;
    }
}
