/*
 * Carries a non-200 HTTP status in responseCode from httpPost to its callers.
 */
package app.scan.net;

public final class HttpStatusException extends Exception {

    public int responseCode;

    public HttpStatusException(int responseCode) {
        super();
        this.responseCode = responseCode;
    }

}
