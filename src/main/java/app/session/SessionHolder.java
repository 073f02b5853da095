/*
 * Lazy singleton, created on first getInstance, holding one RequestContext per thread.
 */
package app.session;

public class SessionHolder {
    private ThreadLocal<RequestContext> threadSession = new ThreadLocal<>();

    private SessionHolder() {
    }

    private static class InstanceHolder {
        private static SessionHolder instance = new SessionHolder();
    }

    public static SessionHolder getInstance() {
        return InstanceHolder.instance;
    }

    public RequestContext getSession() {
        // Returns null for a thread that has never set a value.
        return threadSession.get();
    }

}
