package app.file;

public class DigitUtils {
    /**
     * Returns true if every character is a digit (also for an empty string).
     */
    public static boolean isNumeric(String str) {
        // Scans from the end. A null str throws NullPointerException, and non-ASCII Unicode digits
        // also pass.
        for (int i = str.length(); --i >= 0;) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
