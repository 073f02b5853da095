package app.session;

/**
 * The context of the request served on the current thread (see SessionHolder).
 */
public class RequestContext {
}
