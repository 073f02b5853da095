package startup;

import android.app.Application;

import app.logging.LoggerInitializer;

/**
 * The work done once when the app starts, after ActivityTracker holds the application context:
 * the log goes to the console and to the day's log file.
 */
public class AppStartup {
    public static void init(Application app) {
        LoggerInitializer.initialize();
    }
}
