/*
 * Builds LogWrapper instances around JDK loggers looked up by a class's name or a given name;
 * equal names share one logger.
 */
package app.log2;

import java.util.logging.Logger;

public class LogWrapperFactory {
    public LogWrapperFactory() {
        super();
    }

    public static LogWrapper forClass(Class<?> logClass) {
        return new LogWrapper(Logger.getLogger(logClass.getName()));
    }

    public static LogWrapper forName(String logClassName) {
        return new LogWrapper(Logger.getLogger(logClassName));
    }
}
