package org.cocos2dx.lua;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x Lua engine's activity, which cannot be had here. It holds only the
 * entry points the game shell overrides: each does nothing or answers empty, as the engine's own
 * defaults would for a call the shell does not handle. There is no GL thread: runOnGLThread runs
 * the task on the UI thread.
 */
public class GameSdkActivityBase extends Activity {

    public void runOnGLThread(Runnable task) {
        // Called on the UI thread, runOnUiThread runs the task at once, before runOnGLThread
        // returns; the Cocos2d-x engine instead queues it for its GL thread.
        runOnUiThread(task);
    }

    public void login() {
    }

    public void checkPlatform() {
    }

    public void submitExtraData(String data) {
    }

    public void pay(String info) {
    }

    public void trackingIOEvent(String eventName, int revenue) {
    }

    public void showCS(String roleId, String server) {
    }

    public String callFunc(String fun, String str, int a, float b, String s) {
        return "";
    }

    public String getChannel() {
        return "";
    }
}
