/*
 * Shows the installed applications in a vertical RecyclerView backed by VirusAdCallbacks, under a
 * top bar pushed below the status bar, with an optional banner ad. onCreate does all of the setup
 * in one pass. The layout's back button and the system back key both return to MainMenuHome and
 * finish; they differ only in the SHOW_ADS extra. A successful result for request 999 relaunches
 * the screen so that the list is rebuilt.
 */
package com.renretix.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdPolicy;
import app.ads.AdUtils;
import app.scan.prefs.ScannerSettings;
import app.ui.adapter.VirusAdCallbacks;
import app.util.LanguageHelper;

import com.renretix.software.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class AppMenager extends AppCompatActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Called before super.onCreate and setContentView, so whatever it configures is in
            // place before the layout is inflated.
            LanguageHelper.applyLanguage(this);
            super.onCreate(savedInstanceState);
            overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);
            setContentView(R.layout.appmanager);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setNavigationBarColor(Color.rgb(0, 142, 255));
            }
            AdUtils.prepare(this);

            // Push the top bar below the status bar
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // getIdentifier returns 0 when the platform has no such dimen, and the top margin then
            // falls back to 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            params.setMargins(0, resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0, 0, 0);
            findViewById(R.id.top_menu_bar_appmanager).setLayoutParams(params);
            // GET_META_DATA also asks for each ApplicationInfo's metaData. The list is read once
            // here and handed to the adapter, so later installs show up only after onCreate runs
            // again.
            List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            VirusAdCallbacks customAdapter = new VirusAdCallbacks(this, installedApplications);
            RecyclerView recyclerView = findViewById(R.id.list_app_installs);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(customAdapter);
            findViewById(R.id.back_home_Sacnner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toolbar button passes SHOW_ADS true, while the system back key below
                    // sends no extra at all.
                    startActivity(new Intent(AppMenager.this, MainMenuHome.class).putExtra("SHOW_ADS", true));
                    finish();
                }
            });
            // The banner is built only when AdPolicy reports a network and the current time is
            // past the ads timer kept in ScannerSettings. Otherwise the display container stays
            // empty.
            if (AdPolicy.getInstance().isNetworkAvailable(this)) {
                if (System.currentTimeMillis() > ScannerSettings.getInstance().getAdsTimer()) {
                    LinearLayout display = findViewById(R.id.display);
                    AdView adView = new AdView(this);
                    adView.setAdUnitId(getResources().getString(R.string.admob_banner));
                    adView.setAdSize(AdUtils.getAdSize(this));
                    display.addView(adView);
                    adView.loadAd(new AdRequest.Builder().build());
                }
            }
        }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarting with the same intent and finishing this instance reruns onCreate, which reads
        // the installed applications again. Any other request code or result is ignored.
        if(requestCode == 999){
            if(resultCode == Activity.RESULT_OK){
                startActivity(getIntent());
                finish();
            }
        }
    }

        @Override
        public void onBackPressed() {
            startActivity(new Intent(AppMenager.this, MainMenuHome.class));
            finish();
        }

}
