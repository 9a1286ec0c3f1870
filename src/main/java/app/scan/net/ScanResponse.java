package app.scan.net;

import app.scan.model.ScanReport;

import java.util.List;

/**
 * Wrapper class for returned values from single and multiple app checks.
 */
public class ScanResponse {
    /**
     * Holds the reports from a single or multiple app check, together with the outcome flag and
     * the HTTP status code.
     */
    public List<ScanReport> reports;
    public boolean success;
    public int statusCode;

    public ScanResponse() {
    }
}
