/*
 * Runs in the background and keeps only the seven newest .log files in Logger.LOG_DIR, deleting
 * the rest.
 */
package app.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class LogCleaner implements Runnable {
    @Override
    public void run() {
        try {
            File logPath = new File(Logger.LOG_DIR);
            if (!(logPath.isDirectory())) return;
            File[] files = logPath.listFiles();
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0, length = files == null ? 0 : files.length; i < length; i++) {
                String name = files[i].getName();
                if (name == null || name.length() < 1) return;
                if (name.endsWith(".log")) {
                    names.add(name);
                }
            }
            // LogWriter names files with a yyyy-MM-dd date first, so lexical order is oldest
            // first.
            Collections.sort(names);
            // With 10 logs the bound is 3, so the three oldest are deleted. With 7 or fewer logs
            // it is zero or negative and nothing is deleted.
            for (int i = 0, length = names.size() - 7; i < length; i++) {
                String logName = names.get(i);
                File logFile = new File(logPath, logName);
                logFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
