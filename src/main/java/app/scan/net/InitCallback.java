package app.scan.net;

/**
 * Receives the outcome of InitTask on the main thread: onError(errorCode) when the server cannot be
 * reached, onSuccess() when it is healthy and the SDK info has been checked.
 */
public abstract class InitCallback {

    /**
     * InitTask passes ERROR_SERVER_UNAVAILABLE here; it runs on the main thread.
     */
    public abstract void onError(int errorCode);

    public abstract void onSuccess();
}
