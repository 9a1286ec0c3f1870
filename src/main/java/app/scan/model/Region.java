package app.scan.model;

/**
 * Region info for cloud scans
 */
public enum Region {
    /**
     * International region
     */
    INTL,

    /**
     * China region
     */
    CHN
}
