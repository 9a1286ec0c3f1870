package app.scan.net;

/**
 * Receives the outcome of InitTask on the main thread: a(errorCode) when the server cannot be
 * reached, b() when it is healthy and the SDK info has been checked.
 */
public abstract class InitCallback {

    public abstract void a(int errorCode);

    public abstract void b();
}
