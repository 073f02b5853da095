package app.location;

/**
 * What a location source is started with to report to (AmapLocationSource keeps its positions
 * itself and reports to none).
 */
public interface LocationCallback {
}
