/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance, and every
 * accessor reads the prefs field, so init must run with a Context first. Detected threats are kept
 * as one string under "VIRUS": entries are joined by ";;", and each entry's fields are joined by
 * "||" as package, name, kind and score. addVirus and removeVirus both rebuild that string from
 * getVirusList and write it back with apply.
 */
package app.scan.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class ScannerSettings {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static ScannerSettings instance;


    public SharedPreferences prefs;

    /**
     * @return a singleton instance of ScannerSettings.
     */
    public static ScannerSettings getInstance() {
        if (instance == null) {
            instance = new ScannerSettings();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first Context supplied is used; later init calls keep the existing prefs.
        if (prefs == null) {
            prefs = context.getSharedPreferences("SETTING_SCANNER", Context.MODE_PRIVATE);
        }
    }

    public String getVirusMessage() {
        return prefs.getString("message_notification_virus", "");
    }

    public void addVirus(String packageName, String nameVirus, String score, boolean isApp) {
        // Scan threads may add at the same time; each read-modify-write of the list runs alone.
        synchronized (this) {
            // Removes every "Android." occurrence, so "Android.Trojan.X" is stored as "Trojan.X".
            String newVirusName = nameVirus.replace("Android.", "");
            StringBuilder virusList = new StringBuilder();

            boolean noDuplicate = true;
            // Existing entries are copied back unchanged with their ";;" separator, and empty
            // pieces left by split are dropped.
            for (String virus : getVirusList()) {
                if (!virus.equals("")) {
                    virusList.append(virus).append(";;");

                    // An entry is a duplicate only when it has at least two "||" fields and its
                    // first field equals packageName. In that case the old entry is kept and the
                    // new name and score are discarded.
                    if (virus.split("\\|\\|").length > 1
                            && !virus.split("\\|\\|")[0].isEmpty()
                            && virus.split("\\|\\|")[0].equals(packageName)) {
                        noDuplicate = false;
                    }
                }
            }
            if (noDuplicate) {
                // Example: ("com.a", "Android.Trojan", "9", true) appends
                // "com.a||Trojan||app||9;;".
                virusList.append(packageName).append("||")
                        .append(newVirusName).append("||")
                        .append(isApp ? "app" : "path").append("||")
                        .append(score)
                        .append(";;");
            }

            prefs.edit().putString("VIRUS", virusList.toString()).apply();
        }
    }

    public void removeVirus(String key) {
        StringBuilder dataList = new StringBuilder();

        for (String virus : getVirusList()) {
            // Keeps every non-empty entry whose package field differs from key. This method does
            // not take the lock that addVirus holds.
            if (!virus.isEmpty() && !virus.split("\\|\\|")[0].equals(key)) {
                dataList.append(virus).append(";;");
            }
        }

        prefs.edit().putString("VIRUS", dataList.toString()).apply();
    }

    public ArrayList<String> getVirusList() {
        String stored = prefs.getString("VIRUS", "");
        // With nothing stored, splitting "" yields a single empty string, which the callers skip.
        // Split also drops trailing empties, so the final ";;" adds no extra element.
        String[] entries = stored.split(";;");
        return new ArrayList<>(Arrays.asList(entries));
    }

    public boolean getFlag(String nameFlag) {
        return prefs.getBoolean(nameFlag, false);
    }

    public void setLanguage(String lang) { prefs.edit().putString("language_app_scanner", lang).apply(); }

    public String getLanguage() {
        return prefs.getString("language_app_scanner", "en");
    }

    public boolean isMessageApplication() {
        return prefs.getBoolean("message_application", true);
    }

    public String getConsentStatus() {
        return prefs.getString("policy_admob_eu", "UNKNOWN");
    }

    public boolean isRunAppServer() {
        return prefs.getBoolean("Run_App_Server", true);
    }

    public long getAdsTimer() {
        // Returns 0 when the key has never been written.
        return prefs.getLong("ads_timer_get", 0);
    }

    public long getScanTime() {
        return prefs.getLong("TIME_SCAN", 0);
    }
}
