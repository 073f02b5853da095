package startup;

import android.app.Application;

import app.logging.LoggerInitializer;

/**
 * What the H5 module starts once, when ActivityTracker is installed from the Application: the
 * log adapters (console and file), which read ActivityTracker.appContext, set just before.
 */
public class AppStartup {

    public static void init(Application app) {
        LoggerInitializer.initialize();
    }
}
