/*
 * Shows the stored scan findings from ScannerSettings as a list of cards, each with a button that
 * uninstalls the app or deletes the file it names. onCreate treats the list as empty when its
 * first element is an empty string; it then hides the list controls and posts a native ad
 * runnable. Otherwise it clears listLayout, posts ShowListVirusRunnable, wires the delete-all
 * button and may add a banner. showVirusList parses each entry, drops apps no longer installed,
 * keeps running virus and risk counts in a summary line and adds a section header the first time
 * each type appears. onActivityResult for request 999 repeats the installed-app check and restarts
 * the screen so the list is rebuilt.
 */
package com.renretix.software.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdPolicy;
import app.ads.AdUtils;
import app.scan.dimens.ScanDimens;
import app.scan.prefs.ScannerSettings;
import app.scanner.AddNativeAdRunnable;
import app.scanner.DeleteFileClickListener;
import app.scanner.DeleteVirusClickListener;
import app.scanner.ReturnHomeAdsListener;
import app.scanner.ReturnHomeListener;
import app.scanner.ShowListVirusRunnable;
import app.scanner.UninstallClickListener;
import app.util.LanguageHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.renretix.software.R;

import java.io.File;
import java.util.Locale;

/**
 * ShowListVirus class is display all informations for virus that has detected when scan apps and files.
 * 
 * @see LinearLayout
 * @see RelativeLayout
 * @see ScrollView
 */
public class ShowListVirus extends AppCompatActivity {
    
    /**
     * Section headers, created lazily by showVirusList; null means no entry of that type has been
     * seen yet.
     */
    public TextView appVirusText;
    public TextView fileVirusText;
    public LinearLayout listLayout;
    public RelativeLayout rootLayout;
    /**
     * Summary line, created for the first listed entry and updated in place for each later one.
     */
    public TextView summaryText;
    /**
     * Running totals filled by showVirusList; they start at zero in each new instance, so a
     * restart through onActivityResult counts again from scratch.
     */
    public int virusCount = 0;
    public int riskCount = 0;
    
    /**
     * Adds a card for every stored virus entry to the list layout.
     * Entries have the form "name||description||type||level".
     * 
     * @param activity ShowListVirus
     */
    public static void showVirusList(ShowListVirus activity) {
        // Each non-empty entry must split into at least four fields, and the fourth must parse as
        // an integer; otherwise an exception ends the loop. Empty strings are skipped.
        for (String infected : ScannerSettings.getInstance().getVirusList()) {
            if (!infected.isEmpty()) {
                // The pattern is the literal ||, escaped for the regex. Example:
                // com.example.app||Trojan||app||5 gives name com.example.app, description Trojan,
                // type app and level 5.
                String[] fields = infected.split("\\|\\|");
                ApplicationInfo applicationInfo;
                // For app entries the name is a package name; a package that cannot be found is
                // removed from the stored list and gets no card and no count.
                if (fields[2] != null && fields[2].equals("app")) {
                    try {
                        applicationInfo = activity.getPackageManager().getApplicationInfo(fields[0], 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // the app is no longer installed.
                        ScannerSettings.getInstance().removeVirus(fields[0]);
                        continue;
                    }
                } else {
                    // Any type other than app, including path, gets the file-style card built
                    // below.
                    applicationInfo = null;
                }
                if (fields[3] != null) {
                    // Levels up to 8 count as viruses, and 6 and 7 also count as risks, so they
                    // add to both totals. Example: levels 3, 6 and 9 give Virus: 2 And Risk: 1.
                    if (Integer.parseInt(fields[3]) <= 8) {
                        activity.virusCount++;
                    }
                    if (Integer.parseInt(fields[3]) == 6 || Integer.parseInt(fields[3]) == 7) {
                        activity.riskCount++;
                    }
                }
                // The summary is created and added once, so it sits above all cards; later entries
                // only rewrite its text, which leaves the final counts showing.
                TextView summary = activity.summaryText;
                if (summary == null) {
                    activity.summaryText = new TextView(activity);
                    activity.summaryText.setText(String.format(Locale.getDefault(), "Virus: %d And Risk: %d",
                            activity.virusCount, activity.riskCount));
                    activity.summaryText.setTextSize(25);
                    activity.summaryText.setTextColor(Color.WHITE);
                    activity.summaryText.setTypeface(activity.summaryText.getTypeface(), Typeface.BOLD);
                    activity.summaryText.setGravity(Gravity.CENTER);
                    activity.summaryText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    activity.listLayout.addView(activity.summaryText);
                } else {
                    summary.setText(String.format(Locale.getDefault(), "Virus: %d And Risk: %d",
                            activity.virusCount, activity.riskCount));
                }
                // Each header is added once, just before the first card of its type; a type other
                // than app or path gets no header.
                if (fields[2] != null && fields[2].equals("app") && activity.appVirusText == null) {
                    activity.appVirusText = new TextView(activity);
                    activity.appVirusText.setText("Applications Virus");
                    activity.appVirusText.setTextSize(20);
                    activity.appVirusText.setTextColor(Color.WHITE);
                    activity.appVirusText.setGravity(Gravity.CENTER);
                    activity.appVirusText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    activity.listLayout.addView(activity.appVirusText);
                }
                if (fields[2] != null && fields[2].equals("path") && activity.fileVirusText == null) {
                    activity.fileVirusText = new TextView(activity);
                    activity.fileVirusText.setText("Files is Virus");
                    activity.fileVirusText.setTextSize(20);
                    activity.fileVirusText.setTextColor(Color.WHITE);
                    activity.fileVirusText.setGravity(Gravity.CENTER);
                    activity.fileVirusText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    activity.listLayout.addView(activity.fileVirusText);
                }
                // Cards lay out horizontally with a faint red background (alpha 30 of 255) and 10
                // px margins.
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cardParams.setMargins(10, 10, 10, 10);
                LinearLayout card = new LinearLayout(activity);
                card.setOrientation(LinearLayout.HORIZONTAL);
                card.setPadding(20, 20, 20, 20);
                card.setBackgroundColor(Color.argb(30, 255, 0, 0));
                card.setLayoutParams(cardParams);
                LinearLayout actionLayout;
                LinearLayout.LayoutParams deleteParams;
                ImageView deleteView;
                View.OnClickListener listener;
                if (applicationInfo != null) {
                    // Sizes come from the list's measured width, which is zero before layout.
                    // Example: a width of 800 px gives a 100 px square icon and an 80 px delete
                    // button.
                    int iconWidth = activity.listLayout.getWidth() / 8;
                    int iconHeight = activity.listLayout.getWidth() / 8;
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                    cardParams.setMargins(10, 10, 10, 10);
                    ImageView icon = new ImageView(activity);
                    icon.setImageDrawable(applicationInfo.loadIcon(activity.getPackageManager()));
                    icon.setLayoutParams(iconParams);
                    card.addView(icon);
                    LinearLayout textLayout = new LinearLayout(activity);
                    textLayout.setOrientation(LinearLayout.VERTICAL);
                    textLayout.setPadding(20, 0, 20, 0);
                    textLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    card.addView(textLayout);
                    TextView nameView = new TextView(activity);
                    // The name comes from the installed app's label, and the description from the
                    // stored entry.
                    nameView.setText(applicationInfo.loadLabel(activity.getPackageManager()));
                    nameView.setTextSize(20);
                    nameView.setLines(1);
                    nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    nameView.setMarqueeRepeatLimit(1);
                    nameView.setTextColor(Color.WHITE);
                    nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
                    nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textLayout.addView(nameView);
                    TextView descriptionView = new TextView(activity);
                    descriptionView.setText(fields[1]);
                    descriptionView.setTextSize(16);
                    descriptionView.setLines(1);
                    descriptionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    descriptionView.setMarqueeRepeatLimit(1);
                    descriptionView.setTextColor(Color.RED);
                    descriptionView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
                    descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textLayout.addView(descriptionView);
                    actionLayout = new LinearLayout(activity);
                    actionLayout.setOrientation(LinearLayout.VERTICAL);
                    actionLayout.setGravity(Gravity.END);
                    actionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    card.addView(actionLayout);
                    int deleteWidth = activity.listLayout.getWidth() / 10;
                    int deleteHeight = activity.listLayout.getWidth() / 10;
                    deleteParams = new LinearLayout.LayoutParams(deleteWidth, deleteHeight);
                    deleteParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    deleteParams.setMargins(10, 10, 10, 10);
                    deleteView = new ImageView(activity);
                    deleteView.setImageResource(R.drawable.ic_delete_black_24dp);
                    // The listener receives the parsed fields, so it knows which package the card
                    // stands for.
                    listener = new UninstallClickListener(activity, fields);
                } else {
                    int iconWidth = activity.listLayout.getWidth() / 8;
                    int iconHeight = activity.listLayout.getWidth() / 8;
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                    cardParams.setMargins(10, 10, 10, 10);
                    ImageView icon = new ImageView(activity);
                    icon.setImageResource(R.drawable.ic_my_location_black_24dp);
                    icon.setLayoutParams(iconParams);
                    card.addView(icon);
                    LinearLayout textLayout = new LinearLayout(activity);
                    textLayout.setOrientation(LinearLayout.VERTICAL);
                    textLayout.setPadding(20, 0, 20, 0);
                    textLayout.setGravity(Gravity.CENTER_VERTICAL);
                    // The text column takes the list width divided by 1.4, e.g. 800 px gives 571
                    // px, leaving the rest for the icon and delete button.
                    double listWidth = activity.listLayout.getWidth();
                    textLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (listWidth / 1.4), LinearLayout.LayoutParams.WRAP_CONTENT));
                    card.addView(textLayout);
                    TextView nameView = new TextView(activity);
                    String path = fields[0];
                    // Only the file name is shown; the full path stays in fields[0] and is passed
                    // on to DeleteFileClickListener.
                    nameView.setText(new File(path).getName());
                    nameView.setTextSize(15);
                    nameView.setLines(1);
                    nameView.setSingleLine(true);
                    // Marquee text scrolls only while its view is selected, so selecting it sets
                    // long names moving.
                    nameView.setSelected(true);
                    nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    nameView.setMarqueeRepeatLimit(1);
                    nameView.setTextColor(Color.WHITE);
                    nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textLayout.addView(nameView);
                    TextView descriptionView = new TextView(activity);
                    descriptionView.setText(fields[1]);
                    descriptionView.setTextSize(16);
                    descriptionView.setSingleLine(true);
                    descriptionView.setSelected(true);
                    descriptionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    descriptionView.setMarqueeRepeatLimit(1);
                    descriptionView.setTextColor(Color.RED);
                    descriptionView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
                    descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textLayout.addView(descriptionView);
                    actionLayout = new LinearLayout(activity);
                    actionLayout.setOrientation(LinearLayout.VERTICAL);
                    actionLayout.setGravity(Gravity.END);
                    actionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    card.addView(actionLayout);
                    int deleteWidth = activity.listLayout.getWidth() / 10;
                    int deleteHeight = activity.listLayout.getWidth() / 10;
                    deleteParams = new LinearLayout.LayoutParams(deleteWidth, deleteHeight);
                    deleteParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    deleteParams.setMargins(10, 10, 10, 10);
                    deleteView = new ImageView(activity);
                    deleteView.setImageResource(R.drawable.ic_delete_black_24dp);
                    listener = new DeleteFileClickListener(activity, fields);
                }
                // Both branches set actionLayout, deleteParams, deleteView and listener, so this
                // shared tail attaches the button and appends the card after any header just
                // added.
                deleteView.setOnClickListener(listener);
                actionLayout.addView(deleteView, deleteParams);
                activity.listLayout.addView(card);
            }
        }
    }
    
    /**
     * Creates a button that returns to the home menu.
     * 
     * @return Button object.
     */
    public static Button createBackButton(ShowListVirus activity) {
        // Padding is one twentieth of ScanDimens.width on every side, e.g. 54 px for a width of
        // 1080. The click goes through ReturnHomeAdsListener, whereas the layout's own home button
        // uses ReturnHomeListener.
        Button backButton = new Button(activity);
        backButton.setText(activity.getResources().getString(R.string.back_home));
        backButton.setTextColor(Color.WHITE);
        backButton.setTextSize(18);
        backButton.setGravity(Gravity.CENTER);
        int padding = ScanDimens.width / 20;
        backButton.setPadding(padding, padding, padding, padding);
        backButton.setBackgroundResource(R.drawable.background_button);
        backButton.setOnClickListener(new ReturnHomeAdsListener(activity));
        return backButton;
    }
    
    @Override public void onCreate(Bundle savedInstanceState) {
        LanguageHelper.applyLanguage(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.list_virus);
        this.overridePendingTransition(R.anim.alpha_one, R.anim.alpha_two);
        AdUtils.prepare(this);
        // current SDK Version >= 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // change color of navigation bar color.
            this.getWindow().setNavigationBarColor(Color.rgb(0, 142, 255));
        }
        
        this.rootLayout = findViewById(R.id.display);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, leaving the
        // top margin at zero; the margin pushes the whole root layout below the status bar.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0)
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        params.setMargins(0, statusBarHeight, 0, 0);
        this.rootLayout.setLayoutParams(params);
        
        listLayout = findViewById(R.id.play_ground_list);
        LinearLayout labelTopsBar = findViewById(R.id.labelTopsBar);
        ScrollView scrollView = findViewById(R.id.scrollbar);
        Button buttonBack = findViewById(R.id.home_menu);
        buttonBack.setOnClickListener(new ReturnHomeListener(this));
        Button deleteAll = findViewById(R.id.button_delete);
        TextView listTitle = this.findViewById(R.id.list_virus);
        // The list counts as empty when its first element is an empty string; a list with no
        // elements at all would throw here.
        if (!ScannerSettings.getInstance().getVirusList().get(0).isEmpty()) {
            labelTopsBar.setBackgroundColor(Color.rgb(255, 87, 34));
            // Views already in the list are removed before the posted runnable fills it.
            this.listLayout.removeAllViews();
            // post runs the runnable later on the UI thread; card sizes are taken from
            // listLayout.getWidth(), which needs the list to have been laid out.
            this.listLayout.post(new ShowListVirusRunnable(this));
            deleteAll.setOnClickListener(new DeleteVirusClickListener(this));
            // A banner is added only with a network and once the ads timer has passed.
            if (AdPolicy.getInstance().isNetworkAvailable(this)) {
                if (System.currentTimeMillis() > ScannerSettings.getInstance().getAdsTimer()) {
                    LinearLayout adsLayout = findViewById(R.id.add_view_ads);
                    AdView adView = new AdView(this);
                    adView.setAdUnitId(this.getResources().getString(R.string.admob_banner));
                    adView.setAdSize(AdUtils.getAdSize(this));
                    adsLayout.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }
        } else {
            // With nothing to list, the title, scroll area and delete-all button are hidden, and a
            // centred full-size layout is added to hold the native ad posted below.
            listTitle.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            deleteAll.setVisibility(View.GONE);
            LinearLayout parentLayout = new LinearLayout(this.getApplicationContext());
            parentLayout.setOrientation(LinearLayout.VERTICAL);
            parentLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            parentLayout.setLayoutParams(parentParams);
            this.rootLayout.addView(parentLayout);
            this.rootLayout.post(new AddNativeAdRunnable(this, parentLayout));
        }
    }
    
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 999 with RESULT_OK is handled; other results change nothing.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            // The same installed-app check as showVirusList runs before the restart, so
            // uninstalled apps are removed from the stored list; path entries are left alone.
            for (String infected : ScannerSettings.getInstance().getVirusList()) {
                if (!infected.isEmpty()) {
                    String[] fields = infected.split("\\|\\|");
                    if (fields[2] != null && fields[2].equals("app")) {
                        try {
                            this.getPackageManager().getApplicationInfo(fields[0], 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            ScannerSettings.getInstance().removeVirus(fields[0]);
                        }
                    }
                }
            }
            // Restarting with the same intent builds a fresh instance, so counts, headers and
            // cards are recreated from the pruned list.
            this.startActivity(this.getIntent());
            this.finish();
        }
    }
    
    /**
     * Back opens the home menu, without the SHOW_ADS extra, and closes this screen.
     */
    @Override public void onBackPressed() {
        this.startActivity(new Intent(this, MainMenuHome.class));
        this.finish();
    }
}
