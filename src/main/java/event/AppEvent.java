package event;

/**
 * The app-wide EventBus event that every H5-module BaseActivity subscribes to.
 */
public class AppEvent {
}
