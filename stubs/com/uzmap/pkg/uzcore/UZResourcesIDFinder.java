// Stand-in for the app engine: finds the current application's resources by name.
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.content.Context;

public class UZResourcesIDFinder {

    public static String getString(String name) {
        Context app = ActivityThread.currentApplication();
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }
}
