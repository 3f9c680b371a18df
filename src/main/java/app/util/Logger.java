/*
 * Debug logging front end. Logging is on only when LOG_DIR exists at initialize, and until then
 * isDebug is false and every call is silent. writeLog both prints to logcat and queues a LogWriter
 * on the shared executor. initialize also queues a LogCleaner to prune old files.
 */
package app.util;

import android.util.Log;

import com.quarerel.westwu.AgHySDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    public static boolean isDebug;
    // AgHySDK.initApplication points it at the app's own files folder
    public static String LOG_DIR = "/sdcard/YiLog";
    private static Date date = new Date();
    /**
     * dateFormat names the daily files and dateTimeFormat stamps each line. LogWriter locks on
     * Logger.class while using them.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    public static void debug(String msg) {
        if (isDebug)
            Log.d("championsdk:" + AgHySDK.logTag + ":", msg);
    }

    public static String formatTag(String tag) {
        // Prefixes every tag with championsdk and AgHySDK.logTag so all output can be filtered
        // together.
        return "championsdk:" + AgHySDK.logTag + ":" + tag;
    }


    public static void info(String tag, String msg) {
        if (isDebug)
            Log.i(formatTag(tag), msg);
    }

    public static void writeLog(String TAG, String content) {
        if (isDebug) {
            Log.d(formatTag(TAG), content);
            ExecutorHolder.getExecutor().execute(new LogWriter('d', TAG, content));
        }
    }


    public static void initialize() {
        try {
            // The folder's presence is the debug switch, and any error leaves it off.
            isDebug = new File(LOG_DIR).exists();
        } catch (Exception e) {
            isDebug = false;
        }

        ExecutorHolder.getExecutor().execute(new LogCleaner());
    }
}
