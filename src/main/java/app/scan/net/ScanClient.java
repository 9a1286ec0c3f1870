package app.scan.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.core.util.SdkUtils;
import app.db.DbManager;
import app.scan.model.AppInfo;
import app.scan.model.ScanReport;

import com.renretix.software.R;
import com.trustlook.sdk.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the scan server. Every request sends the key from ApiKeyManager in the X-TL-APIKEY
 * header. Timeouts are in milliseconds, as HttpURLConnection expects.
 */
public class ScanClient {

    /**
     * Paths of the server's endpoints below the base URL of getServerUrl().
     */
    public static final String PATH_HEALTH = "health";
    public static final String PATH_SDK_INFO = "sdk_info";
    public static final String PATH_SCAN = "scan";

    public int connectTimeout;
    public int readTimeout;
    public Context context;
    public InitCallback initCallback;

    public ScanClient(Context context, int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.context = context;
    }

    /**
     * @return the base URL of the scan server, ending with "/": the system property
     * scan.server.url when it is set, otherwise the string resource scan_server_url
     */
    public String getServerUrl() {
        String url = System.getProperty("scan.server.url", context.getString(R.string.scan_server_url));
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Builds the AppInfo of a package: md5 and size of its APK file, version, label and whether it
     * is preinstalled. With install false the installed package is read, with install true the APK
     * file, whose own package name then replaces the one given. An unreadable file gives an empty
     * md5, which the server never finds.
     */
    public AppInfo getAppInfo(String packageName, String apkPath, boolean install) {
        AppInfo appInfo = new AppInfo(packageName);
        appInfo.apkPath = apkPath;
        appInfo.md5 = "";
        if (apkPath != null) {
            File apk = new File(apkPath);
            appInfo.size = apk.length();
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(apk);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        md.update(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                appInfo.md5 = SdkUtils.bytesToHex(md.digest());
            } catch (IOException | NoSuchAlgorithmException e) {
                Log.e("TL", "cannot read " + apkPath);
            }
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = install ? pm.getPackageArchiveInfo(apkPath, 0) : pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TL", "Package name not found");
        }
        if (packageInfo != null) {
            if (install) {
                appInfo.packageName = packageInfo.packageName;
            }
            appInfo.versionCode = packageInfo.versionCode;
            appInfo.versionName = packageInfo.versionName;
            if (packageInfo.applicationInfo != null) {
                appInfo.label = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
                appInfo.preinstalled = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
        }
        return appInfo;
    }

    /**
     * Posts {"packages":[...]} with the given apps to the server's scan endpoint. On success the
     * apps are kept in table_appinfo with the scores of their reports. A non-200 answer gives an
     * unsuccessful response with that status code.
     */
    public ScanResponse scan(List<AppInfo> appInfos, boolean install) {
        ScanResponse response = new ScanResponse();
        response.reports = new ArrayList<ScanReport>();
        try {
            JSONArray packages = new JSONArray();
            for (AppInfo appInfo : appInfos) {
                packages.put(appInfo.toJson(context, install));
            }
            JSONObject body = new JSONObject();
            body.put("packages", packages);
            response.reports = scanApps(getServerUrl() + PATH_SCAN, body.toString(), appInfos);
            response.success = true;
            response.statusCode = HttpURLConnection.HTTP_OK;
            DbManager dbManager = DbManager.getInstance(context.getApplicationContext());
            dbManager.dao.insertAppInfos(appInfos);
            dbManager.dao.updateScanResults(response.reports);
        } catch (HttpStatusException e) {
            response.statusCode = e.responseCode;
        } catch (IOException | JSONException e) {
            Log.e("TL", "scan failed: " + e);
        }
        return response;
    }

    /**
     * Check if the server is healthy
     * @param urlStr the url of the server
     * @return return true if server is healthy, otherwise false
     */
    public boolean isServerHealthy(String urlStr) {
        // Makes up to three attempts. A non-200 code or an exception moves on to the next attempt,
        // and only a 200 returns true early.
        for (int i = 3; i > 0; --i) {
            try {
                int resCode = httpGet(urlStr, connectTimeout, readTimeout);
                if (HttpURLConnection.HTTP_OK == resCode) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * HTTP get method
     * @param urlStr the url to be requested
     * @param connectTimeout connect timeout
     * @param readTimeout data read timeout
     * @return the status code of the HTTP get request
     * @throws IOException if fail to connect to the server
     */
    public final int httpGet(String urlStr, int connectTimeout, int readTimeout) throws IOException {
        // Reads only the status code and never the body. Throws on a malformed URL or a connection
        // failure.
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        String key = ApiKeyManager.getApiKey(context);
        conn.setRequestProperty("X-TL-APIKEY", key);
        // getResponseCode sends the request and blocks for up to the connect and read timeouts.
        int resCode = conn.getResponseCode();
        conn.disconnect();
        return resCode;
    }

    /**
     * Query server for the version of SDK info
     * @param url url to the SDK info
     * @return version of SDK info
     */
    public String fetchSdkInfo(String url) {
        // The server is asked again only after the stored expiry, in Unix seconds, has passed.
        // With nothing stored the expiry defaults to 0, so the first call always fetches.
        SharedPreferences sharedPref = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        Long expire = sharedPref.getLong("sdk_info_expire", 0);
        Long nowInSec = System.currentTimeMillis() / 1000L;

        // Before expiry, or when the fetch fails, the saved api_version is returned, or "4.1" if
        // none was ever saved.
        if (nowInSec >= expire) {
            try {
                URL urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                String key = ApiKeyManager.getApiKey(context);
                conn.setRequestProperty("X-TL-APIKEY", key);
                int resCode = conn.getResponseCode();
                String sdkInfo = null;
                if (resCode == HttpURLConnection.HTTP_OK) {
                    String cacheControl = conn.getHeaderField("Cache-Control");
                    if (cacheControl != null && cacheControl.contains("=")) {
                        // Takes the text after the first "=" as seconds. For example,
                        // "max-age=3600" stores now + 3600. A header whose value is not a plain
                        // number makes Integer.valueOf throw NumberFormatException, and this
                        // method does not catch that.
                        // Further directives after a "," are not part of the number.
                        String expireIn = cacheControl.split("=")[1].split(",")[0].trim();
                        Integer expireInSec = Integer.valueOf(expireIn);
                        Long expireAt = System.currentTimeMillis() / 1000L + expireInSec;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // The expiry is written before the body is read, so a failed read still
                        // stops refetching until the expiry passes.
                        editor.putLong("sdk_info_expire", expireAt);
                        editor.commit();
                    }
                    InputStream inStream = conn.getInputStream();
                    StringBuffer buff = new StringBuffer();
                    if (inStream != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // Every line gets a trailing newline, so a non-empty body always ends
                            // with "\n".
                            buff.append(line + "\n");
                        }
                        reader.close();
                        if (buff.length() != 0) {
                            sdkInfo = buff.toString();
                        }
                    }
                }
                conn.disconnect();
                // sdkInfo stays null on a non-200 status or an empty body, and the stored info is then
                // left as it was.
                if (sdkInfo != null) {
                    saveSdkInfo(sdkInfo);
                }
            } catch (JSONException e) {

            } catch (IOException e) {

            }
        }

        return SdkUtils.getString(context, "sdk_info_api_version", "4.1");
    }

    /**
     * Parses the SDK info JSON. A missing api_version saves an empty string, which then replaces
     * the "4.1" default returned by fetchSdkInfo.
     */
    public final void saveSdkInfo(String str) throws JSONException {
        JSONObject sdkInfoObj = new JSONObject(str);
        String apiVersion = sdkInfoObj.optString("api_version");

        SdkUtils.saveString(context, "sdk_info_api_version", apiVersion);
        JSONArray stat = new JSONArray();
        if (!sdkInfoObj.isNull("stat")) {
            stat = sdkInfoObj.optJSONArray("stat");
        }
        StringBuilder sb = new StringBuilder();
        // Joins the stat entries with a trailing comma. For example, ["a","b"] is saved as "a,b,".
        for (int j = 0; j < stat.length(); ++j) {
            sb.append(stat.get(j));
            sb.append(",");
        }
        SdkUtils.saveString(context, "extra_info_field", sb.toString());
        SharedPreferences sharedPref = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Resetting the flag marks the newly saved extra field list as not yet sent.
        editor.putBoolean("extra_info_sent", false);
        editor.commit();
    }

    /**
     * HTTP POST method
     * @param urlStr URL to be requested
     * @param jsonStr JSON string to be posted
     * @param connectTimeout connect timeout
     * @param readTimeout data read timeout
     * @return the JSON-formatted string retrieved from the server
     * @throws HttpStatusException if HTTP status code is not 200
     * @throws IOException if fail to connect to the server
     */
    public final String httpPost(String urlStr, String jsonStr, int connectTimeout, int readTimeout)
            throws HttpStatusException, IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            String key = ApiKeyManager.getApiKey(context);
            conn.setRequestProperty("X-TL-APIKEY", key);

            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            // The body is written as UTF-8. Closing the writer completes the request body before
            // the status is read.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(),"UTF-8"));
            writer.write(jsonStr);
            writer.close();

            int resCode = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, throws HttpStatusException
            // carrying that code.
            if (resCode != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(resCode);
            }

            InputStream inStream = conn.getInputStream();
            StringBuffer buff = new StringBuffer();
            if (inStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    buff.append(line + "\n");
                }
                if (buff.length() != 0) {
                    return buff.toString();
                }
            }
            // Null stands for a 200 response with an empty body, and callers treat it as no
            // result.
            return null;
        } finally {
            // The connection is released on every path, including when the status exception is
            // thrown.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * HTTP POST request for single app check
     * @param urlStr url to be requested
     * @param jsonStr JSON string to be posted
     * @param appInfo AppInfo The cooresponding AppInfo object
     * @return a ScanReport object if the app is in the server database, otherwise null
     * @throws HttpStatusException if HTTP return code is not 200
     * @throws IOException if fail to connect to the server
     * @throws JSONException if JSON returned from the server cannot be parsed
     */
    public final ScanReport scanApp(String urlStr, String jsonStr, AppInfo appInfo)
            throws HttpStatusException, IOException, JSONException {
        // Returns a report only when the server echoes the same MD5, compared case-insensitively.
        // A mismatch or an empty body gives null, and a response without "md5" throws
        // JSONException.
        String retStr = httpPost(urlStr, jsonStr, connectTimeout, readTimeout);
        if (retStr != null) {
            if (!Utility.isNullOrEmpty(retStr)) {
                JSONObject retJson = new JSONObject(retStr);
                String retMd5 = retJson.getString("md5");
                if (appInfo.md5.equalsIgnoreCase(retMd5)) {
                    // -1 is the "unknown" score used by ScanReport when virus_score is absent or
                    // null.
                    Double score = -1.0;
                    String virusName = "";
                    if (!retJson.isNull("virus_score")) {
                        score = retJson.getDouble("virus_score");
                    }
                    if (!retJson.isNull("virus_name")) {
                        virusName = retJson.getString("virus_name");
                    }

                    ScanReport report = new ScanReport(appInfo.packageName, appInfo.md5);
                    report.apkPath = appInfo.apkPath;
                    report.size = appInfo.size;
                    report.preinstalled = appInfo.preinstalled;
                    report.certificates = appInfo.certificates;
                    report.certSha1 = appInfo.certSha1;
                    // Fractional scores are truncated. For example, 7.9 becomes 7.
                    report.virusScore = score.intValue();
                    report.virusName = virusName;

                    // A single-app check is always recorded as a deep scan.
                    report.deepScan = 1;
                    return report;
                }
            }
        }
        return null;
    }

    /**
     * HTTP POST request for apps
     * @param urlStr url to be requested
     * @param jsonStr JSON string to be posted
     * @param appInfos a list of AppInfo objects. MD5 in this list is used for database query
     * @return a list of ScanReport which contain the scan reports of apps found in the server database
     * @throws HttpStatusException if HTTP return code is not 200
     * @throws IOException if fail to connect to the server
     * @throws JSONException if fail to parse JSON string received from the server
     */
    public final List<ScanReport> scanApps(String urlStr, String jsonStr, List<AppInfo> appInfos)
            throws HttpStatusException, IOException, JSONException {
        // An empty body gives an empty list. Only entries whose MD5 matches an input AppInfo
        // produce reports, and they follow the server's order.
        List<ScanReport> retList = new ArrayList<ScanReport>();
        String retStr;
        retStr = httpPost(urlStr, jsonStr, connectTimeout, readTimeout);
        if (retStr != null) {
            retList = new ArrayList<ScanReport>();
            JSONObject retJson = new JSONObject(retStr);
            JSONArray packs = retJson.optJSONArray("packages");
            if (packs == null)
                packs = new JSONArray();

            for (int i = 0; i < packs.length(); i++) {

                AppInfo matchedInfo = null;

                // Every entry must be an object with an md5 string, or JSONException is thrown and
                // no list is returned.
                JSONObject pack = packs.getJSONObject(i);
                String md5 = pack.getString("md5");

                // The first case-insensitive MD5 match wins, so duplicate MD5s in appInfos map to
                // the earliest entry.
                for (AppInfo candidate : appInfos) {
                    if (candidate.md5.equalsIgnoreCase(md5)) {
                        matchedInfo = candidate;
                        break;
                    }
                }

                if (matchedInfo != null) {
                    // Same default and truncation as in scanApp, so an absent score stays -1.
                    Double score = -1.0;
                    // parse score
                    if (!pack.isNull("virus_score")) {
                        score = pack.getDouble("virus_score");
                    }

                    ScanReport report = new ScanReport(matchedInfo.packageName, matchedInfo.md5);

                    report.apkPath = matchedInfo.apkPath;
                    report.size = matchedInfo.size;
                    report.preinstalled = matchedInfo.preinstalled;
                    report.certificates = matchedInfo.certificates;
                    report.certSha1 = matchedInfo.certSha1;

                    report.virusScore = score.intValue();

                    // parse virus name
                    report.virusName = pack.optString("virus_name");

                    // parse tag
                    List<String> tagList = new ArrayList<String>();
                    if (!pack.isNull("summary")) {
                        JSONArray tags = pack.getJSONArray("summary");
                        if (tags != null) {
                            for (int j = 0; j < tags.length(); j++) {
                                tagList.add(tags.get(j).toString());
                            }
                        }
                    }
                    String[] tagArray = tagList.toArray(new String[tagList.size()]);

                    // parse paymentrisk
                    List<String> prList = new ArrayList<String>();
                    if (!pack.isNull("paymentrisk")) {
                        JSONArray prArray = pack.optJSONArray("paymentrisk");
                        if (prArray != null) {
                            for (int j = 0; j < prArray.length(); j++) {
                                prList.add(prArray.get(j).toString());
                            }
                        }
                    }

                    // A missing or null flag becomes 0, and true becomes 1.
                    report.uploaded =
                            pack.isNull("upload") ? 0 : (pack
                                    .getBoolean("upload") ? 1
                                    : 0);
                    report.deepScan =
                            pack.isNull("deep_scan") ? 0 : (pack
                                    .getBoolean("deep_scan") ? 1
                                    : 0);
                    retList.add(report);
                } else {
                    // Entries with an unknown MD5 are logged and skipped instead of failing the
                    // whole scan.
                    Log.e("TL", "package name not found by md5 =" + md5);
                }
            }
        }

        return retList;
    }
}
