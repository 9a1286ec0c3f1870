package app.host;

/**
 * A screen that lists installed apps and hands itself to the list's adapter (LockApps).
 */
public interface AppListHost {
}
