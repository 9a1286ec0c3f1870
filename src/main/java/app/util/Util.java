/*
 * Static helpers that join strings with StringBuilder, do one integer mapping, log a warning and
 * wrap a string in a Bundle. The int capacity arguments only size the initial builder and do not
 * limit the result's length.
 */
package app.util;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

public class Util {

    /**
     * Multiplication happens before the truncating division. For example, mapValue(3, 100, 8, 0)
     * is 300 / 8 = 37. A zero divisor throws ArithmeticException, and a large product can overflow
     * int.
     */
    public static int mapValue(int value, int multiplier, int divisor, int offset) {
        return value * multiplier / divisor + offset;
    }
    /**
     * String.valueOf turns a null s into "null", so a null string counts as length 4 before the
     * offset is added.
     */
    public static int stringLengthOffset(String s, int offset) {
        return String.valueOf(s).length() + offset;
    }
    /**
     * The fragment is joined through its toString(), and a null fragment becomes the text "null".
     */
    public static String concatWithFragment(String s, Fragment f, String rest) {
        return s + f + rest;
    }
    public static String concat(String a, String b) {
        return a + b;
    }
    /**
     * The builder is changed in place, and its whole contents, not just the appended text, are
     * returned.
     */
    public static String appendParserPosition(XmlPullParser p, StringBuilder sb, String s) {
        sb.append(p.getPositionDescription());
        sb.append(s);
        return sb.toString();
    }
    public static StringBuilder newBuilderWith4(int cap, String a, String b, String c, String d) {
        StringBuilder sb = new StringBuilder(cap);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb;
    }
    public static StringBuilder newBuilder(String s) {
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        return sb;
    }
    public static StringBuilder newBuilderWithInt(String s, int value) {
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        sb.append(value);
        return sb;
    }
    /**
     * Joins a and b and logs them at warning level under the given tag.
     */
    public static void logWarning(int cap, String a, String b, String tag) {
        StringBuilder sb = new StringBuilder(cap);
        sb.append(a);
        sb.append(b);
        Log.w(tag, sb.toString());
    }
    public static Bundle createStringBundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }
    public static String buildIntString(int cap, String s, int value) {
        return new StringBuilder(cap).append(s).append(value).toString();
    }
    public static String buildMixed5(int cap, String s, int value, String mid, int value2) {
        StringBuilder sb = new StringBuilder(cap);
        sb.append(s);
        sb.append(value);
        sb.append(mid);
        sb.append(value2);
        return sb.toString();
    }
    public static String buildString3(int cap, String a, String b) {
        StringBuilder sb = new StringBuilder(cap);
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
    public static String buildString4(int cap, String a, String b, String c) {
        return new StringBuilder(cap).append(a).append(b).append(c).toString();
    }
    public static String buildString5(int cap, String a, String b, String c, String d) {
        return new StringBuilder(cap).append(a).append(b).append(c).append(d).toString();
    }
}
