/*
 * Reads the app's payment mode from Mode.TYPE and parses it from text.
 */
package app.payment2;

public class ModeUtils {

    public static int getMode() {
        return Mode.TYPE;
    }

    /**
     * Case-insensitive substring match: "Lifetime" gives LIFE_POINT, while null or any other text
     * gives MONTHLY_SUBSCRIPTION.
     */
    public static int parseMode(String mode) {
        if (mode != null && mode.toLowerCase().contains("life")) {
            return Mode.LIFE_POINT;
        } else {
            return Mode.MONTHLY_SUBSCRIPTION;
        }
    }

    public static boolean isLifeMode() {
        return getMode() == Mode.LIFE_POINT;
    }

    public static boolean isSupported() {
        return true;
    }
}
