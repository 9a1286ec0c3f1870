/*
 * Lists installed applications in a RecyclerView through AppLockAdapter, which is given this
 * activity and the list. The view sits under a top bar pushed below the status bar. The protect
 * button only shows a toast. The system back key and the layout's back button both lead to
 * MainMenuHome.
 */
package com.renretix.software.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.host.AppListHost;
import app.ui.adapter.AppLockAdapter;
import app.util.LanguageHelper;

import com.renretix.software.R;

import java.util.List;

public class LockApps extends AppCompatActivity implements AppListHost, View.OnClickListener {
    public Button protectButton;
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainMenuHome.class));
        finish();
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so it takes effect before the layout is inflated.
        LanguageHelper.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_apps);
        overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.rgb(0, 142, 255));
        }
        // Push the top bar below the status bar
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        params.setMargins(0, resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0, 0, 0);
        findViewById(R.id.labelTopsBar).setLayoutParams(params);
        // Read once in onCreate; the adapter works from this snapshot.
        List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        findViewById(R.id.back_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the layout's back button through onBackPressed, so both exits behave the
                // same way.
                onBackPressed();
            }
        });
        protectButton = findViewById(R.id.button_protect);
        // The activity is its own listener, and onClick tells views apart by identity.
        protectButton.setOnClickListener(this);

        AppLockAdapter adapter = new AppLockAdapter(this, installedApps);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // Only the protect button is handled, and all it does is show a toast; any other view
        // passed in does nothing.
        if(protectButton == v){
            Toast.makeText(this, "DEMO APP LOCKs Wait for Have New Version!!!", Toast.LENGTH_SHORT).show();
        }
    }

}
