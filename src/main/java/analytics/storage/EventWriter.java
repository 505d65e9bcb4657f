package analytics.storage;

import android.content.Context;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Writes one event record as a line: its values in the order of their integer keys, separated by
 * commas.
 */
public class EventWriter {

    public static void write(Context context, HashMap<Integer, String> eventMap, String fileName) {
        writeWithCallback(context, eventMap, fileName, null);
    }

    /**
     * The callback hears when the line is written.
     */
    public static void writeWithCallback(Context context, HashMap<Integer, String> eventMap, String fileName,
                                         AnalysisStorage.WriteCallback callback) {
        StringBuilder line = new StringBuilder();
        for (String value : new TreeMap<>(eventMap).values()) {
            if (line.length() > 0) {
                line.append(',');
            }
            line.append(value);
        }
        AnalysisStorage.getInstance().write(context, line.toString(), fileName, callback);
    }
}
