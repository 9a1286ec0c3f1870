package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.scan.prefs.ScannerSettings;

import java.util.Locale;

/**
 * Applies the language chosen in LanguageDialog. Each screen calls it first in onCreate, so its
 * resources load in that language.
 */
public class LanguageHelper {

    public static void applyLanguage(Context context) {
        // Settings are initialised by AppScanner before any screen starts.
        Locale locale = new Locale(ScannerSettings.getInstance().getLanguage());
        // Changes the default locale for the whole process, which also affects formatting, not
        // only these resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy, so the current configuration object is not changed in place.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
