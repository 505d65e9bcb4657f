package app.file;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    /**
     * The throwable's stack trace as printed by printStackTrace; null gives an empty string.
     */
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The throwable's message; null gives an empty string.
     */
    public static String getMessage(Throwable throwable) {
        return throwable == null ? "" : String.valueOf(throwable.getMessage());
    }
}
