/*
 * Background loop that turns the time left until the activity's premiumExpiry into a "days dayName
 * HH:MM:SS s" string about once a second and posts it to the UI thread through PremiumTextUpdater.
 * It reads and writes fields of the shared MainMenuHome activity. The loop ends once
 * activity.countdownThread is interrupted, which the loop does itself after expiry or when its
 * sleep is interrupted.
 */
package app.scanner;

import com.renretix.software.activity.MainMenuHome;

/**
 * Thuật toán đếm ngược thời gian cho thẻ dùng trải nghiệm
 */
public class CountdownThread extends Thread {
    public final MainMenuHome activity;
    public CountdownThread(MainMenuHome activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        super.run();
        while (!activity.countdownThread.isInterrupted()) {
            activity.currentTime = System.currentTimeMillis();
            long remain = activity.premiumExpiry-activity.currentTime;
            String countTime = remain / activity.oneDayInMillis + " " + activity.dayName+ " ";
            // Each unit's remainder is taken before the next division, so the hours, minutes and
            // seconds fields hold only what is left after the larger units.
            if(remain > activity.oneDayInMillis) remain %= activity.oneDayInMillis;
            countTime += activity.formatTwoDigits((int)(remain/activity.oneHourInMillis)) + ":";
            if(remain > activity.oneHourInMillis) remain %= activity.oneHourInMillis;
            countTime += activity.formatTwoDigits((int)(remain/activity.oneMinuteInMillis)) + ":";
            if(remain > activity.oneMinuteInMillis) remain %= activity.oneMinuteInMillis;
            countTime += activity.formatTwoDigits((int)(remain/activity.oneSecondInMillis)) + " s";
            activity.runOnUiThread(new PremiumTextUpdater(activity, countTime));
            // The tick after expiry is still posted, so PremiumTextUpdater reads currentTime past
            // premiumExpiry and shows its free state before the loop stops.
            if(activity.currentTime > activity.premiumExpiry) activity.countdownThread.interrupt();
            try {
                // An interrupt during sleep clears the flag, so the catch sets it again on
                // activity.countdownThread for the while test to see.
                sleep(1000L);
            } catch (InterruptedException e) {activity.countdownThread.interrupt();}
        }
    }
}
