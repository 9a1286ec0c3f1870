/*
 * Decides where the app opens: it asks for storage and cache permissions, forwards to the home
 * menu once a scan time exists, and otherwise shows the splash layout whose button opens the
 * scanner. onCreate sets the language first and then either requests permissions or forwards. When
 * the first permission result contains a denial, a second request goes out with its own code. A
 * granted result to that second request makes recreate() run onCreate again.
 */
package com.renretix.software.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.scan.prefs.ScannerSettings;
import app.util.LanguageHelper;

import com.renretix.software.R;

import java.util.stream.IntStream;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is inflated, so anything it sets is in
        // place when the views are built.
        LanguageHelper.applyLanguage(this);
        super.onCreate(savedInstanceState);
        // The request goes out only when all three permissions are denied; if even one is already
        // granted, the else branch runs instead.
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.CLEAR_APP_CACHE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CLEAR_APP_CACHE}, 191);
        } else {
            // A scan time of 0L skips forwarding, so the splash layout stays up. finish() does not
            // return early, so the rest of onCreate still runs after forwarding.
            if (ScannerSettings.getInstance().getScanTime() != 0L) {
                Intent home = new Intent(SplashActivity.this, MainMenuHome.class);
                startActivity(home);
                finish();
            }
        }
        setContentView(R.layout.activity_splash);
        overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.rgb(0, 142, 255));
        }
    }

    /**
     * Takes a View so it can serve as a click handler; finishing the splash means back from the
     * scanner does not land here.
     */
    public void startScanners(View view) {
        startActivity(new Intent(this, ProcessorScanner.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task, so back leaves the
        // app instead of returning to an earlier screen.
        finishAffinity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 191:
                boolean denied = false;
                // One denied entry is enough to ask again; an empty result array leaves denied
                // false, so no second request is made.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        denied = true;
                        break;
                    }
                }
                if (denied) {
                    // The second request uses code 535, which no case of this switch matches, so a
                    // second denial cannot set off a loop of requests.
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CLEAR_APP_CACHE}, 535);
                }
                break;
        }
        // Only the result of the second request restarts the activity, which runs the permission
        // check again.
        // It needs a permission granted, or the check would only ask again.
        if (requestCode == 535 && IntStream.of(grantResults).anyMatch(r -> r == PackageManager.PERMISSION_GRANTED)) {
            recreate();
        }
    }
}
