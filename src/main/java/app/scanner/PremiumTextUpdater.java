/*
 * Runs on the UI thread with a countdown string from CountdownThread and updates MainMenuHome's
 * premium text and video ad button. While currentTime is before premiumExpiry, it fills the
 * countdown into a resource format and styles fixed character ranges of the result. Otherwise it
 * shows the free-offer text and re-enables the button.
 */
package app.scanner;

import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.renretix.software.R;
import com.renretix.software.activity.MainMenuHome;

import java.util.Locale;

public class PremiumTextUpdater implements Runnable {
    public final MainMenuHome activity;
    public final String content;
    public PremiumTextUpdater(MainMenuHome activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {
        if (activity.currentTime < activity.premiumExpiry) {
            String text = String.format(Locale.getDefault(), activity.getResources().getString(R.string.get_2_days_premium_not_free), content);
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new RelativeSizeSpan(1.1f), text.length(), text.length(), 0);
            // Offsets are counted from the end of the formatted text. If the format ends right
            // after the countdown "...HH:MM:SS s", then length-10 to -8, -7 to -5 and -4 to -2
            // cover the hour, minute and second digits, and the last character is the s.
            ss.setSpan(new StyleSpan(Typeface.BOLD),17,text.length()-5,0);
            ss.setSpan(new ForegroundColorSpan(Color.GREEN),text.length()-16,text.length()-14,0);
            ss.setSpan(new ForegroundColorSpan(Color.WHITE),text.length()-14,text.length()-10,0);
            ss.setSpan(new ForegroundColorSpan(Color.YELLOW),text.length()-10,text.length()-8,0);
            ss.setSpan(new ForegroundColorSpan(Color.YELLOW),text.length()-7,text.length()-5,0);
            ss.setSpan(new ForegroundColorSpan(Color.YELLOW),text.length()-4,text.length()-2,0);
            ss.setSpan(new RelativeSizeSpan(0.8f),text.length()-4,text.length()-2,0);
            ss.setSpan(new ForegroundColorSpan(Color.WHITE),text.length()-1,text.length(),0);
            ss.setSpan(new Shader(), 5, text.length(), 0);
            activity.premiumText.setText(ss);
            // While premium runs, the ad button is disabled and greyed; the else branch re-enables
            // it and leaves its background colour as set.
            activity.adsVdoButton.setEnabled(false);
            activity.adsVdoButton.setBackgroundColor(Color.GRAY);
        } else {
            activity.premiumText.setText(activity.getResources().getString(R.string.get_2_days_premium_for_free));
            activity.adsVdoButton.setEnabled(true);
        }
    }
}
