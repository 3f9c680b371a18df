/*
 * Shows a countdown before automatic login, ticking once per second on countdownView through a
 * Runnable that reposts itself, with a link that switches to manual login. onResume and onPause
 * toggle the running flag, which lets the tick continue or stops it.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blackcat.championsdk.R;

public class SuspendFragment extends BaseFragment {
    /**
     * Seconds left; only tickTask decrements it, and resuming never resets it.
     */
    public int countdown = 4;
    public volatile boolean running = false;
    public TextView countdownView;
    public boolean initialized = false;

    /**
     * Each run decrements and shows the new value, then reposts itself. Starting from 4 the text
     * shows 4, 3, 2, 1, 0 over four seconds, and the chain ends when countdown reaches 0 or
     * running is false.
     */
    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0 && running) {
                countdownView.setText(String.format(activity.getString(R.string.timer_auto_login), --countdown));
                countdownView.postDelayed(tickTask, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deb_suspend, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        running = true;
        Log.d("KnightSDK", "SuspendFrag--onResume");
        // The first resume finds the views and starts the chain; later resumes only restart it
        // from the current value.
        if (!initialized) {
            countdownView = findViewById(R.id.loading_msg);
            countdownView.setText(String.format(getString(R.string.timer_auto_login), countdown));
            countdownView.postDelayed(tickTask, 1000);
            TextView intervene = findViewById(R.id.intervene_tv);
            intervene.setOnClickListener(new InterveneClickListener(this));
            initialized = true;
        } else {
            // the tick stopped while paused
            countdownView.removeCallbacks(tickTask);
            // Removing first ensures only one tick chain is pending, since a tick posted before
            // the pause may still be queued.
            countdownView.postDelayed(tickTask, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A tick that runs while paused sees running as false and stops without reposting.
        running = false;
        Log.d("KnightSDK", "SuspendFrag--onPause");
    }


}
