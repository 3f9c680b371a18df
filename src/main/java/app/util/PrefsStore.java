/*
 * Wraps the private SharedPreferences file named by NAME for string reads and writes, with a
 * lazily created shared instance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsStore {

    protected static final String NAME = "CHAMP";

    public static PrefsStore instance;
    public SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; contexts passed in later calls are ignored.
     */
    public static PrefsStore getInstance(Context context) {
        if (null == instance) {
            instance = new PrefsStore(context);
        }
        return instance;
    }


    public void putString(String key, String val) {
        // Null or empty keys are ignored on write and give null on read.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // apply writes to disk asynchronously, while the in-memory value is visible at once.
        prefs.edit().putString(key, val).apply();
    }

    public String getString(String key, String... defaultStr) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String val;
        // With no default given the fallback is an empty string; otherwise only the first default
        // is used.
        if (defaultStr.length < 1) {
            val = "";
        } else {
            val = defaultStr[0];
        }
        return prefs.getString(key, val);

    }


}
