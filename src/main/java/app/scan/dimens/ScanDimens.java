/*
 * Holds two public mutable static integer dimensions, defaulting to 320 wide by 480 high.
 */
package app.scan.dimens;

public class ScanDimens {

    public static int width = 320;
    public static int height = 480;
}
