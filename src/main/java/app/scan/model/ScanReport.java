package app.scan.model;

import java.io.Serializable;
import java.util.List;

/**
 * Class to hold the scan report of a specific app.
 */
public class ScanReport implements Serializable, Comparable {

    /**
     * Package name of app
     */
    public String packageName;
    /**
     * md5 string
     */
    public String md5;
    /**
     * Absolute path of APK
     */
    public String apkPath;
    /**
     * Size of APK in byte
     */
    public long size;
    /**
     * True if the app is preinstalled
     */
    public boolean preinstalled;

    /**
     * SHA-1 of the app's signing certificate
     */
    public String certSha1;
    /**
     * Virus name of the app
     */
    public String virusName;
    /**
     * Virus score of the app, -1 if unknown
     */
    public int virusScore;
    /**
     * Certificate list of the app
     */
    public List<CertificateInfo> certificates;
    /**
     * CheckType of the app, 0: fast, 1: deep
     */
    public int deepScan;
    /**
     * Upload status of the app
     */
    public int uploaded;

    /**
     * The score starts at -1, meaning unknown, until a server result sets it.
     */
    public ScanReport(String packageName, String md5) {
        this.packageName = packageName;
        this.md5 = md5;
        this.virusScore = -1;
    }

    /**
     * @return a comparison result that orders reports by descending virus score.
     */
    @Override
    public int compareTo(Object obj) {
        ScanReport that = (ScanReport) obj;
        if (this == that) {
            return 0;
        } else {
            // Higher scores sort first. For example, comparing a report scored 8 with one scored 3
            // gives a negative value, so the 8 comes first.
            return that.virusScore - this.virusScore;
        }
    }

    /**
     * Convert a ScanReport to an AppInfo object
     *
     * @return An {@link AppInfo} object corresponding to the package name
     */
    public AppInfo toAppInfo() {
        // Copies only the shared fields. The certificate list is the same reference, and source,
        // version and label stay unset.
        AppInfo appInfo = new AppInfo(packageName);
        appInfo.md5 = md5;
        appInfo.apkPath = apkPath;
        appInfo.size = size;
        appInfo.preinstalled = preinstalled;
        appInfo.certificates = certificates;
        appInfo.certSha1 = certSha1;
        return appInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScanReport)) {
            return false;
        } else {
            ScanReport that = (ScanReport) obj;
            // Two reports for the same package are equal whatever their MD5 or score. A null
            // packageName throws here.
            return this.packageName.equals(that.packageName);
        }
    }

    /**
     * Matches equals: reports for the same package share a hash code.
     */
    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
