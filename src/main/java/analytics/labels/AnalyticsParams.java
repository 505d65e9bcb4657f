/*
 * Builds single-entry parameter maps for analytics events, each with one fixed key ("fileNum",
 * "from", "num", "result", "to" or "view"). Every call returns a new HashMap with initial capacity
 * 4, and getResultParams builds its map inline. Example: getNumParams(3) returns {"num": 3} with
 * an Integer value, while getFileNumParams stores a Long.
 */
package analytics.labels;

import java.util.HashMap;

public class AnalyticsParams {


    private static HashMap<String, Object> buildFileNum(long fileNum) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("fileNum", fileNum);
        return params;
    }

    private static HashMap<String, Object> buildFrom(String from) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("from", from);
        return params;
    }

    private static HashMap<String, Object> buildNum(int num) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("num", num);
        return params;
    }

    private static HashMap<String, Object> buildTo(String to) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("to", to);
        return params;
    }

    private static HashMap<String, Object> buildView(String view) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("view", view);
        return params;
    }


    public static HashMap<String, Object> getFileNumParams(long fileNum) {
        return buildFileNum(fileNum);
    }

    public static HashMap<String, Object> getFromParams(String from) {
        return buildFrom(from);
    }

    public static HashMap<String, Object> getNumParams(int num) {
        return buildNum(num);
    }

    public static HashMap<String, Object> getResultParams(String result) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("result", result);
        return params;
    }

    public static HashMap<String, Object> getToParams(String to) {
        return buildTo(to);
    }

    public static HashMap<String, Object> getViewParams(String view) {
        return buildView(view);
    }
}
