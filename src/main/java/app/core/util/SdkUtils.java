package app.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helpers of the cloud-scan SDK: strings kept in the SDK's shared preferences, and hex encoding.
 */
public class SdkUtils {

    /**
     * The same file name as the SDK's preferences, so renaming it loses every stored value.
     */
    public static final String SHARED_PREF = "trustlook_cloudscan_sdk_shared_pref";

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit blocks until the value is written, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Lowercase hex, two digits per byte. For example, {0x0f, (byte) 0xa0} becomes "0fa0".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // & 0xff turns a negative byte into 0..255, so (byte) 0xa0 gives "a0" rather than
            // "ffffffa0".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
