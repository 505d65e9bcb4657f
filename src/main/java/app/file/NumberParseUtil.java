/*
 * Parses numeric strings without throwing. Every exception, including the one a null string
 * causes, is swallowed and a fallback value is returned instead.
 */
package app.file;

public class NumberParseUtil {
    public static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
        }

        // A fallback of -1 cannot be told apart from a string that really parses to -1. The same
        // holds for 0f in parseFloat.
        return -1;
    }

    public static float parseFloat(String s) {
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
        }

        return 0f;
    }

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
        }

        return -1;
    }

    public static int parseIntOrDefault(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return def;
    }

    public static int parseDoubleToInt(String s, int def) {
        if(s == null) {
            return def;
        }
        try {
            // The cast truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3. Out-of-range
            // values are clamped, so "1e10" gives Integer.MAX_VALUE, and "NaN" gives 0.
            return (int)Double.parseDouble(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return def;
    }
    
    public static long parseLongOrDefault(String s, int def) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The int default is widened to long when it is returned.
        return def;
    }
}
