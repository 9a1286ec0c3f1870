/*
 * Signals a failed scan; it carries no message, cause or other data.
 */
package app.scan.net;

public final class ScanFailedException extends Exception {

    public ScanFailedException () {
        super();
    }
}
