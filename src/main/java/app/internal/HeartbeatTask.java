/*
 * While sdk.resumed stays true, this ticks once per second. Every 120 ticks it stores in
 * PrefsStore the seconds elapsed since AgHySDK.instance.sessionStartSec and then moves that start
 * to now.
 */
package app.internal;

import app.util.PrefsStore;

import com.quarerel.westwu.AgHySDK;

public class HeartbeatTask implements Runnable {
    public final AgHySDK sdk;
    public final PrefsStore prefs;

    public HeartbeatTask(AgHySDK sdk, PrefsStore prefs) {
        this.sdk = sdk;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        int count = 0;
        while (sdk.resumed) {
            try {
                // An interrupted sleep skips the increment, so a count of 0 or an unchanged
                // multiple of 120 stores again at once.
                Thread.sleep(1000);
                count++;
            } catch (Exception e) {
            }
            // every 120 ticks, store the seconds elapsed since the last store
            if (count % 120 == 0) {
                // Example: with start 1000 and now 1121, "121" is stored and the start becomes
                // 1121.
                int time = (int) (System.currentTimeMillis() / 1000);
                prefs.putString("adff2", String.valueOf(time - AgHySDK.instance.sessionStartSec));
                AgHySDK.instance.sessionStartSec = time;
            }
        }
    }
}
