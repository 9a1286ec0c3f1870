/*
 * Lists stored virus notifications or, when none are stored, replaces the list area with a centred
 * "no virus" message. The choice rests on the stored message string from ScannerSettings, split on
 * ";;". A non-empty first entry enables the list, its adapter and the delete-all button; otherwise
 * the button is hidden. Deleting clears the stored value and restarts this screen from its own
 * intent, so it rebuilds in the empty state. The menu button and back both return to MainMenuHome,
 * and only the button adds the SHOW_ADS extra.
 */
package com.renretix.software.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.adapter.VirusListAdapter;
import app.ads.AdPolicy;
import app.ads.AdUtils;
import app.scan.prefs.ScannerSettings;
import app.util.LanguageHelper;

import com.renretix.software.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Screen Notification Virus
 * ================
 */
public class MessageVirus extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Language is applied before the superclass setup and before the layout is set.
        LanguageHelper.applyLanguage(this);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification_virus);
        //  transition animation
        this.overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(Color.rgb(0, 142, 255));
        }
        //---------SetOn Top Display
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the list area below the status bar; if the platform dimension is missing, the
        // margin stays zero.
        int heightId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int heightStatus = 0;
        if (heightId > 0) {
            heightStatus = this.getResources().getDimensionPixelSize(heightId);
        }
        topParams.setMargins(0, heightStatus, 0, 0);
        this.findViewById(R.id.display_list_virus).setLayoutParams(topParams);

        Button backToMenu = this.findViewById(R.id.go_menu);
        backToMenu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                startActivity(new Intent(MessageVirus.this, MainMenuHome.class).putExtra("SHOW_ADS",true));
                finish();

            }

        });
        Button deleteAllButton = this.findViewById(R.id.button_notification_delete_all);
        // The banner is added only when online and after the stored ads timer has passed.
        if (AdPolicy.getInstance().isNetworkAvailable(this) ) {

            long timer = ScannerSettings.getInstance().getAdsTimer();
            if (System.currentTimeMillis() > timer) {
                LinearLayout adsLayout = this.findViewById(R.id.display);

                AdView adView = new AdView(this);

                adView.setAdUnitId(this.getResources().getString(R.string.admob_banner));
                adView.setAdSize(AdUtils.getAdSize(this));
                adsLayout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }

        boolean showVirus = false;

        // split drops trailing empty strings, so an empty value yields one empty entry, while a
        // value made only of separators, such as ";;", yields an empty array. Both cases end in
        // the no-virus branch through the checks below.
        String[] messages = ScannerSettings.getInstance().getVirusMessage().split(";;");
        RecyclerView recyclerView;
        VirusListAdapter virusListAdapter;

        if (messages.length > 0) {
            // Only the first entry is tested; the array is not passed to the adapter, which
            // receives just the activity.
            if (!messages[0].equals("")) {
                showVirus = true;

                virusListAdapter=new VirusListAdapter(this);
                recyclerView= this.findViewById(R.id.list_notification);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
                recyclerView.setAdapter(virusListAdapter);

                // Button listener
                deleteAllButton.setOnClickListener(new View.OnClickListener() {
                    // The listener is set only in this branch, matching the button being hidden in
                    // the other. The click writes an empty string under message_notification_virus
                    // rather than removing the key.
                    @Override
                    public void onClick(View v) {
                        // Delete virus message
                        ScannerSettings.getInstance().prefs.edit()
                                .putString("message_notification_virus", "").apply();

                        // refresh
                        MessageVirus.this.startActivity(
                                MessageVirus.this.getIntent());
                        // A new instance has been started from this screen's own intent, so
                        // finishing this one lets onCreate run again against the cleared
                        // preference.
                        MessageVirus.this.finish();
                    }
                });
            }
        }

        if (showVirus) {
            Log.d("VIRUS_NOTIFICATION", "Have Notification Virus");

        } else {
            deleteAllButton.setVisibility(View.GONE);

            LinearLayout showLayout = this.findViewById(R.id.layout_show);
            // Existing children are removed so the centred text, at match-parent size, fills the
            // whole area.
            showLayout.removeAllViews();

            TextView emptyText = new TextView(this);
            emptyText.setText(getResources().getString(R.string.not_have_virus_msg));
            emptyText.setTextSize(20);
            emptyText.setTypeface(emptyText.getTypeface(), Typeface.BOLD);
            emptyText.setTextColor(Color.rgb(0, 230, 0));
            emptyText.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            showLayout.addView(emptyText,params);


            Log.d("VIRUS_NOTIFICATION", "Not Have Notification Virus");

        }

    }

    @Override
    public void onBackPressed() {
        // Unlike the menu button, this adds no SHOW_ADS extra.
        this.startActivity(new Intent(this, MainMenuHome.class));
        this.finish();
    }

}
