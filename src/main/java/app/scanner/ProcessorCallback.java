package app.scanner;

import app.scan.net.ProcessCallback;

import com.renretix.software.activity.ProcessorScanner;

/**
 * Keeps the scanner so the cleaning results can update its UI.
 */
public class ProcessorCallback extends ProcessCallback {
    public final ProcessorScanner scanner;
    public ProcessorCallback(ProcessorScanner scanner) {
        this.scanner = scanner;
    }
}
