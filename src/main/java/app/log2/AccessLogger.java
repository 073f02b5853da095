/*
 * Process-wide singleton, created when the class loads, that writes access lines as
 * "prefix|message" through a LogWrapper named after this class. It builds the text only when the
 * level is enabled.
 */
package app.log2;

public class AccessLogger {
    private static AccessLogger instance;
    private final LogWrapper logger;

    static {
        AccessLogger.instance = new AccessLogger();
    }

    private AccessLogger() {
        super();
        this.logger = LogWrapperFactory.forClass(AccessLogger.class);
    }

    public static AccessLogger getInstance() {
        return AccessLogger.instance;
    }

    public void logDebug(String prefix, String message) {
        if (this.logger.isDebugEnabled()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(prefix);
            buffer.append("|");
            // A null message leaves just "prefix|", whereas logError appends a null message as the
            // text "null".
            if (message != null) {
                buffer.append(message);
            }

            this.logger.debug(buffer);
        }
    }

    public void logError(String prefix, String message) {
        if (this.logger.isErrorEnabled()) {
            StringBuffer buffer = new StringBuffer().append(prefix).append("|").append(message);
            this.logger.error(buffer);
        }
    }
}
