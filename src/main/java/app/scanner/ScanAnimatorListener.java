/*
 * On each repeat of the animation it is attached to, resets the scanner's root background and, on
 * Lollipop or later, colours the navigation bar; that Window call exists only from that API level.
 */
package app.scanner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Build;

import com.renretix.software.R;
import com.renretix.software.activity.ProcessorScanner;

public class ScanAnimatorListener extends AnimatorListenerAdapter {
    public final ProcessorScanner scanner;
    public ScanAnimatorListener(ProcessorScanner scanner) {
        this.scanner = scanner;
    }
    @Override
    public void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
        scanner.rootLayout.setBackgroundResource(R.drawable.background_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner.getWindow().setNavigationBarColor(Color.rgb(0,142,255));
        }
    }
}
