/*
 * UI-thread step marking the junk clear stage: it shows the final risk count in bold, stops the
 * risk icon animation, starts the junk icon blinking and clears the app label.
 */
package app.scanner;

import android.graphics.Typeface;

import com.renretix.software.activity.ProcessorScanner;

public class JunkClearUiTask implements Runnable {
    public final ProcessorScanner scanner;
    public JunkClearUiTask(ProcessorScanner scanner) {
        this.scanner = scanner;
    }
    @Override
    public void run() {
        scanner.countText.setText("[Junk Clear]");
        scanner.riskText.setText(String.valueOf(scanner.riskCount));
        scanner.riskText.setTypeface(scanner.virusText.getTypeface(), Typeface.BOLD);
        scanner.riskText.setTextSize(18);
        scanner.riskImg.clearAnimation();
        scanner.blink(scanner.junkImg);
        scanner.appText.setText("");
    }
}
