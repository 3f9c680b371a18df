/*
 * Appends one formatted log line to a per-day file under Logger.LOG_DIR, and is queued on the
 * shared executor by Logger.writeLog. The file name and timestamp come from Logger's shared
 * formatters. The directory is created if missing, and the file is opened in append mode and
 * closed after each line.
 */
package app.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * 日志写入
 */
public final class LogWriter implements Runnable {

    /**
     * A single-letter level, such as 'd', written between the timestamp and the tag.
     */
    public final char level;
    public final String tag;
    public final String message;

    public LogWriter(char level, String tag, String message) {
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void run() {
        String path;
        String text;
        // the formatters are shared by every writer task, and SimpleDateFormat is not thread-safe
        synchronized (Logger.class) {
            path = Logger.LOG_DIR + "/" + Logger.dateFormat.format(new Date()) + ".log";
            // Each line reads timestamp, level, tag, a full-width colon, then the message.
            text = Logger.dateTimeFormat.format(new Date()) + " " + level + " " + tag + " ： " + message + "\n";
        }
        BufferedWriter writer = null;
        File dir = new File(Logger.LOG_DIR);
        if(!dir.exists()){
            // The mkdirs result is not checked. If the folder still cannot be made, opening the
            // file throws FileNotFoundException, which is logged below.
            dir.mkdirs();
        }
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true)));
            writer.write(text);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("LogUtil", "FileNotFoundException-" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("LogUtil", "IOException-" + e.getMessage());
        } finally {
            // writer stays null when the stream could not be opened, so close is skipped.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
