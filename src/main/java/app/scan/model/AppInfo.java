/*
 * Holds details of one app and turns them into the JSON object sent for a scan. toJson copies the
 * package name, md5, size, source and version fields. It first fills certSha1 through
 * loadCertificates when that field is unset. loadCertificates reads the signing certificates
 * either from the installed package or from the APK file at apkPath. It parses each one as X.509
 * and stores the hex SHA-1 of its encoding in certSha1. Errors in either method are logged or
 * printed, never thrown.
 */
package app.scan.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import app.core.util.SdkUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to hold information of a specific app.
 */
public class AppInfo {

    // package name of app
    public String packageName;
    // md5 string
    public String md5;
    // absolute path of APK
    public String apkPath;
    // size of APK in byte
    public long size;
    // source of the app
    public String source;
    // version code of the app
    public int versionCode;
    // version name of the app
    public String versionName;
    // whether the app is preinstalled
    public boolean preinstalled;
    // SHA-1 of the signing certificate
    public String certSha1;
    // label of app shown in the phone
    public String label;
    // certificates of the app
    public List<CertificateInfo> certificates;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The install flag only selects where loadCertificates reads signatures; on a JSONException
     * the partly filled object is still returned.
     */
    public JSONObject toJson(Context context, boolean install) {
        JSONObject pack = new JSONObject();
        try {
            pack.put("name", packageName);
            pack.put("md5", md5);
            pack.put("size", size);
            pack.put("source", source);
            pack.put("version_code", versionCode);
            pack.put("version_name", versionName);
            // If the lookup finds nothing, certSha1 stays null, and putting a null value leaves
            // cert_sha1 out of the object.
            if (certSha1 == null || "".equals(certSha1)) {
                loadCertificates(context, this, install);
            }
            pack.put("cert_sha1", certSha1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pack;
    }

    public static void loadCertificates(Context context, AppInfo appInfo, boolean install) {

        String pkgName = appInfo.packageName;
        String tag = "TL";
        List<CertificateInfo> infoList = new ArrayList<CertificateInfo>();
        try {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X509");

            PackageInfo packageInfo = null;
            Signature[] signatures = null;
            PackageManager pm = context.getPackageManager();

            X509Certificate x509Cert;

            // With install true the signatures come from the archive at apkPath, so that path must
            // be set; otherwise the installed package is looked up by name.
            if (!install) {
                packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            } else {
                packageInfo = pm.getPackageArchiveInfo(appInfo.apkPath, PackageManager.GET_SIGNATURES);
            }

            if (packageInfo != null) {
                signatures = packageInfo.signatures;

                // Each signature overwrites certSha1, so with several signers only the last one's
                // digest remains.
                for (Signature signature : signatures) {
                    byte[] rawCert = signature.toByteArray();
                    InputStream certStream = new ByteArrayInputStream(rawCert);
                    x509Cert = (X509Certificate) certFactory
                            .generateCertificate(certStream);

                    CertificateInfo certInfo = new CertificateInfo();
                    certInfo.issuer = x509Cert.getIssuerDN().toString();
                    // Dates are milliseconds divided down to Unix seconds, e.g. 1500000000999
                    // becomes 1500000000.
                    certInfo.notBefore = x509Cert.getNotBefore().getTime() / 1000;
                    certInfo.notAfter = x509Cert.getNotAfter().getTime() / 1000;
                    // The serial number is written in lowercase hex, e.g. 255 gives "ff".
                    certInfo.serialNumber = x509Cert.getSerialNumber().toString(16);
                    infoList.add(certInfo);

                    // The digest covers the DER encoding of the whole certificate, not just its
                    // public key.
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    md.update(x509Cert.getEncoded());
                    byte[] bytes = md.digest();
                    appInfo.certSha1 = SdkUtils.bytesToHex(bytes);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failures are only logged; certSha1 keeps whatever earlier signatures already set.
            Log.e(tag, "Package name not found");
        } catch (CertificateException e) {
            Log.e(tag, "certificate error");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
