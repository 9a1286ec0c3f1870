package app.scanner;

import android.graphics.Typeface;

import com.renretix.software.activity.ProcessorScanner;

/**
 * Shows the junk total in bold and moves the step animation on to the finish step.
 */
public class JunkClearUiTask implements Runnable {
    public final ProcessorScanner scanner;
    public JunkClearUiTask(ProcessorScanner scanner) {
        this.scanner = scanner;
    }
    @Override
    public void run() {
        scanner.progressCountText.setText("[Junk Clear]");
        scanner.junkCountText.setText(String.valueOf(scanner.junkCount));
        scanner.junkCountText.setTypeface(scanner.virusCountText.getTypeface(), Typeface.BOLD);
        scanner.junkCountText.setTextSize(18);
        scanner.junkStepView.clearAnimation();
        scanner.startStepAnimation(scanner.finishStepView);
        scanner.packageNameText.setText("");
    }
}
