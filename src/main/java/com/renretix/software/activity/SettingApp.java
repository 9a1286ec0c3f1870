/*
 * Settings screen that mirrors three stored booleans in switches and also opens the language
 * dialog. onCreate applies the saved language before inflating, sets each switch from the stored
 * value, and only then attaches the listeners. A change is written back through
 * ScannerSettings.prefs, and onCheckedChanged starts or stops ServerCheckVirus or ServerAppBar to
 * match. When a network is present and the ads timer has passed, it adds a banner. Both back paths
 * lead to MainMenuHome.
 */
package com.renretix.software.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdPolicy;
import app.ads.AdUtils;
import app.scan.prefs.ScannerSettings;
import app.ui.dialog.LanguageDialog;
import app.util.LanguageHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renretix.software.R;
import com.renretix.software.server.ServerAppBar;
import com.renretix.software.server.ServerCheckVirus;

/**
 * Settings screen: protection service, notification bar, virus notifications and app language.
 */
public class SettingApp extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    @Override
    public void onBackPressed() {
        // Back always starts MainMenuHome and finishes this screen, instead of returning to
        // whatever screen sits below it in the stack.
        startActivity(new Intent(this, MainMenuHome.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so that the layout inflates with the
        // chosen locale.
        LanguageHelper.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);
        // setNavigationBarColor exists only from API 21, so older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.rgb(0, 142, 255));
        }
        // Push the top bar below the status bar
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // getIdentifier returns 0 when the platform has no such dimen, and the top margin then
        // falls back to 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        params.setMargins(0, resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0, 0, 0);
        // These params replace the bar's own layout params, with full width and wrap-content
        // height.
        findViewById(R.id.setting_top_bar).setLayoutParams(params);

        findViewById(R.id.back_menu).setOnClickListener(this);
        findViewById(R.id.button_language).setOnClickListener(this);

        // Each switch shows the stored value (with the default its readers use) before it listens,
        // so setting it here does not fire the listener.
        Switch runServer = findViewById(R.id.switch_run_server);
        runServer.setChecked(ScannerSettings.getInstance().isRunAppServer());
        runServer.setOnCheckedChangeListener(this);
        Switch messageApplication = findViewById(R.id.switch_message_application);
        messageApplication.setChecked(ScannerSettings.getInstance().isMessageApplication());
        messageApplication.setOnCheckedChangeListener(this);
        Switch messageNotification = findViewById(R.id.switch_message_notification);
        // This key is read directly with default true, while the other two switches go through
        // ScannerSettings getters.
        messageNotification.setChecked(ScannerSettings.getInstance().prefs.getBoolean("message_notification", true));
        messageNotification.setOnCheckedChangeListener(this);

        // A banner is shown only with a network and once the ads timer has passed
        if (AdPolicy.getInstance().isNetworkAvailable(this) && System.currentTimeMillis() > ScannerSettings.getInstance().getAdsTimer()) {
            // The AdView is built in code and appended to the display container, sized by
            // AdUtils.getAdSize to the full screen width in dp.
            LinearLayout layoutAds = findViewById(R.id.display);
            AdView adView = new AdView(SettingApp.this);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner));
            adView.setAdSize(AdUtils.getAdSize(SettingApp.this));
            layoutAds.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_menu:
                // Shares the back key's path, so the toolbar arrow also goes to MainMenuHome.
                onBackPressed();
                break;
            case R.id.button_language:
                // The dialog saves the chosen language and recreates this screen
                new LanguageDialog(SettingApp.this).show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_run_server:
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // isMessageApplication read below and any later read in this process already see
                // the new value.
                ScannerSettings.getInstance().prefs.edit().putBoolean("Run_App_Server", isChecked).apply();
                if (isChecked) {
                    startService(new Intent(this, ServerCheckVirus.class));
                } else {
                    stopService(new Intent(this, ServerCheckVirus.class));
                }
                // The bar's title says PROTECTION ON or OFF, so it is built again
                if (ScannerSettings.getInstance().isMessageApplication()) {
                    startService(new Intent(this, ServerAppBar.class).putExtra("UPDATE", true));
                }
                break;
            case R.id.switch_message_application:
                ScannerSettings.getInstance().prefs.edit().putBoolean("message_application", isChecked).apply();
                if (isChecked) {
                    // Only ServerAppBar is started or stopped here; the protection service is left
                    // as it is.
                    startService(new Intent(this, ServerAppBar.class));
                } else {
                    stopService(new Intent(this, ServerAppBar.class));
                }
                break;
            case R.id.switch_message_notification:
                // Only stored; this switch starts or stops no service.
                ScannerSettings.getInstance().prefs.edit().putBoolean("message_notification", isChecked).apply();
                break;
        }
    }
}
