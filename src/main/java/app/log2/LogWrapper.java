/*
 * Adapts a java.util.logging Logger to debug, trace, info, notice, warn and error calls. Each call
 * converts the message with toString and skips a null message entirely, even when a throwable is
 * given. Debug, trace, notice and warn-with-throwable log at LogConfigurator levels; the remaining
 * calls use the JDK shortcuts. Each is...Enabled check tests a LogConfigurator level.
 */
package app.log2;

import java.util.logging.Logger;

public class LogWrapper {
    private final Logger logger;

    /**
     * Package-private, so instances come from LogWrapperFactory.
     */
    LogWrapper(Logger logger) {
        this.logger = logger;
    }

    public void debug(CharSequence message) {
        if (message != null) {
            this.logger.log(com.obs.services.LogConfigurator.DEBUG, message.toString());
        }
    }

    public void debug(Object message) {
        if (message != null) {
            this.logger.log(com.obs.services.LogConfigurator.DEBUG, message.toString());
        }
    }

    public void debug(Object message, Throwable throwable) {
        if (message != null) {
            this.logger.log(com.obs.services.LogConfigurator.DEBUG, message.toString(), throwable);
        }
    }

    public void error(CharSequence message) {
        if (message != null) {
            // error, info and warn use the JDK Logger shortcuts rather than the LogConfigurator levels.
            this.logger.severe(message.toString());
        }
    }

    public void error(Object message) {
        if (message != null) {
            this.logger.severe(message.toString());
        }
    }

    /**
     * Trace only has a form that takes a throwable; a null throwable logs the message alone.
     */
    public void trace(Object message, Throwable throwable) {
        if (message != null) {
            this.logger.log(com.obs.services.LogConfigurator.TRACE, message.toString(), throwable);
        }
    }

    public void info(CharSequence message) {
        if (message != null) {
            this.logger.info(message.toString());
        }
    }

    public void info(Object message) {
        if (message != null) {
            this.logger.info(message.toString());
        }
    }

    /**
     * AccessLogger tests this before building a message, so disabled debug output skips the string
     * work.
     */
    public boolean isDebugEnabled() {
        return this.logger.isLoggable(com.obs.services.LogConfigurator.DEBUG);
    }

    public boolean isTraceEnabled() {
        return this.logger.isLoggable(com.obs.services.LogConfigurator.TRACE);
    }

    public boolean isErrorEnabled() {
        return this.logger.isLoggable(com.obs.services.LogConfigurator.ERROR);
    }

    /**
     * Notice maps to the INFO level both here and in notice().
     */
    public boolean isNoticeEnabled() {
        return this.logger.isLoggable(com.obs.services.LogConfigurator.INFO);
    }

    public boolean isWarnEnabled() {
        return this.logger.isLoggable(com.obs.services.LogConfigurator.WARN);
    }

    public void notice(CharSequence message) {
        if (message != null) {
            this.logger.log(com.obs.services.LogConfigurator.INFO, message.toString());
        }
    }

    public void warn(CharSequence message) {
        if (message != null) {
            this.logger.warning(message.toString());
        }
    }

    public void warn(Object message, Throwable throwable) {
        if (message != null) {
            this.logger.log(com.obs.services.LogConfigurator.WARN, message.toString(), throwable);
        }
    }
}
