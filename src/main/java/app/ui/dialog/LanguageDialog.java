/*
 * Lets the user pick the app language from a dialog of nine check boxes. onCreate checks and
 * disables the box whose tag matches the stored language, and attaches the click handler to the
 * other boxes and to the cancel button. onClick stores the language code for the tapped box,
 * recreates the owning settings activity so it reloads, and dismisses the dialog. The activity is
 * held weakly, so a click that comes after it has been cleared does nothing.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.renretix.software.R;
import com.renretix.software.activity.SettingApp;

import app.scan.prefs.ScannerSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LanguageDialog extends Dialog implements View.OnClickListener {

    public LanguageDialog(SettingApp activity) {
        super(activity);
        // Held weakly; onClick checks it and ignores the click once it has been cleared.
        activityRef = new WeakReference<>(activity);
    }

    public WeakReference<SettingApp> activityRef;

    @Override
    public void onClick(View v) {
        if(activityRef.get() != null) {
            // Each language box stores a two-letter code and then recreates the activity so its
            // views are rebuilt. For example, the Thai box stores th.
            switch (v.getId()) {
                case R.id.english_lang:
                    ScannerSettings.getInstance().setLanguage("en");
                    activityRef.get().recreate();
                    break;
                case R.id.thai_lang:
                    ScannerSettings.getInstance().setLanguage("th");
                    activityRef.get().recreate();
                    break;
                case R.id.spain_lang:
                    ScannerSettings.getInstance().setLanguage("es");
                    activityRef.get().recreate();
                    break;
                case R.id.german_lang:
                    ScannerSettings.getInstance().setLanguage("de");
                    activityRef.get().recreate();
                    break;
                case R.id.japanese_lang:
                    ScannerSettings.getInstance().setLanguage("ja");
                    activityRef.get().recreate();
                    break;
                case R.id.russia_lang:
                    ScannerSettings.getInstance().setLanguage("ru");
                    activityRef.get().recreate();
                    break;
                case R.id.france_lang:
                    ScannerSettings.getInstance().setLanguage("fr");
                    activityRef.get().recreate();
                    break;
                case R.id.china_lang:
                    ScannerSettings.getInstance().setLanguage("zh");
                    activityRef.get().recreate();
                    break;
                case R.id.hindi_lang:
                    ScannerSettings.getInstance().setLanguage("hi");
                    activityRef.get().recreate();
                    break;

                case R.id.cancel_button:
                    dismiss();
                    break;

            }
            // Every click that reaches this point closes the dialog, including after a language
            // change.
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        // The list is only used by the setup loop below.
        ArrayList<CheckBox> checkBoxArray = new ArrayList<>();
        checkBoxArray.add(findViewById(R.id.english_lang));
        checkBoxArray.add(findViewById(R.id.thai_lang));
        checkBoxArray.add(findViewById(R.id.spain_lang));
        checkBoxArray.add(findViewById(R.id.german_lang));
        checkBoxArray.add(findViewById(R.id.japanese_lang));
        checkBoxArray.add(findViewById(R.id.russia_lang));
        checkBoxArray.add(findViewById(R.id.france_lang));
        checkBoxArray.add(findViewById(R.id.china_lang));
        checkBoxArray.add(findViewById(R.id.hindi_lang));

        findViewById(R.id.cancel_button).setOnClickListener(this);
        for (CheckBox checkBox: checkBoxArray) {
            // The box for the current language is shown checked and disabled, with no listener, so
            // it can't be chosen again. The match relies on each box's tag holding the same string
            // that the stored language uses.
            if(ScannerSettings.getInstance().getLanguage().equals(checkBox.getTag())) {
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            } else {
                checkBox.setOnClickListener(this);
                checkBox.setChecked(false);
            }
        }

    }



}
