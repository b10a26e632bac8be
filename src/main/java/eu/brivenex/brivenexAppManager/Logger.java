/*
 * Runs logcat once in dump mode and keeps every output line in a LogCapture, which the caller can
 * cut down to the part starting at a given time. Lines are compared as plain text, which works
 * because the "-v time" prefix has fixed-width digits.
 */
package eu.brivenex.brivenexAppManager;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Captures the output of logcat, in its -v time form, for JavaUtils.getLogCat.
 */
public class Logger {
    private static final String TAG = "brivenexAppManager_Logger";
    /**
     * Matches the prefix of a "-v time" line, such as "12-16 10:00:01.500", which is exactly
     * TIMESTAMP_LENGTH (18) characters long.
     */
    private static final Pattern TIMESTAMP = Pattern.compile("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d");
    private static final int TIMESTAMP_LENGTH = 18;

    /**
     * Runs logcat once over the given buffer. When logcat can't run, the capture is empty.
     */
    public static LogCapture getLogCat(String buffer) {
        List<String> lines = new ArrayList<>();
        try {
            // -d makes logcat print what the buffer holds and then exit, so the read loop ends at
            // end of stream; -b picks the buffer, e.g. "main".
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-b", buffer});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        } catch (IOException e) {
            // The capture then keeps whatever lines were read before the failure, which may be
            // none.
            Log.d(TAG, "logcat could not run: " + e.toString());
        }
        return new LogCapture(lines);
    }

    public static class LogCapture {
        private final List<String> lines;

        LogCapture(List<String> lines) {
            this.lines = lines;
        }

        /**
         * The lines from the first one whose leading timestamp ("MM-dd HH:mm:ss.SSS") is at or
         * after dateTime, or null when there is none.
         */
        public LogCapture getCaptureFromDT(String dateTime) {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // Lines shorter than a timestamp or not starting with one, such as "---------
                // beginning of main", are skipped, and the search goes on.
                if (line.length() >= TIMESTAMP_LENGTH) {
                    String stamp = line.substring(0, TIMESTAMP_LENGTH);
                    // A plain string comparison: "12-16 10:00:01.500" compares at or after "12-16
                    // 10:00:01.000", so a capture from that time starts at that line.
                    if (TIMESTAMP.matcher(stamp).matches() && stamp.compareTo(dateTime) >= 0) {
                        // Copies the tail, so the new capture does not share a subList view of
                        // this list.
                        return new LogCapture(new ArrayList<>(lines.subList(i, lines.size())));
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return TextUtils.join("\n", lines);
        }
    }
}
