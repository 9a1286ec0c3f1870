/*
 * UI-thread step that ends a scan. It writes the finished status, shows 0 B of junk in bold and
 * stops the junk icon animation. It then fades playGround out and back in. When that animation
 * ends, it opens ShowListVirus and closes the scanner only if canShowResult is set.
 */
package app.scanner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import com.renretix.software.activity.ProcessorScanner;
import com.renretix.software.activity.ShowListVirus;

public class FinishScanUiTask implements Runnable {
    public final ProcessorScanner scanner;
    public FinishScanUiTask(ProcessorScanner scanner) {
        this.scanner = scanner;
    }
    @Override
    public void run() {
        scanner.countText.setText("[Status]");
        scanner.appText.setText("Finish Scan!");
        scanner.junkText.setText("0 B");
        scanner.junkText.setTypeface(scanner.virusText.getTypeface(), Typeface.BOLD);
        scanner.junkText.setTextSize(18);
        scanner.junkImg.clearAnimation();
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(scanner.playGround, View.ALPHA, 1.0f, 0.0f);
        fadeAnim.setDuration(600);
        fadeAnim.setRepeatMode(ObjectAnimator.REVERSE);
        // Repeat count 2 with REVERSE gives three 600 ms passes, 1 to 0, 0 to 1, then 1 to 0,
        // about 1.8 s, ending at alpha 0.
        fadeAnim.setRepeatCount(2);
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When canShowResult is false, the scanner stays open with playGround left at
                // alpha 0.
                if(scanner.canShowResult) {
                    scanner.startActivity(new Intent(scanner, ShowListVirus.class));
                    scanner.finish();
                }
            }
        });
        fadeAnim.start();
    }
}
