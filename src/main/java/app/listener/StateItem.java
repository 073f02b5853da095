package app.listener;

/**
 * The item whose state a StateListener is told about.
 */
public interface StateItem {
}
