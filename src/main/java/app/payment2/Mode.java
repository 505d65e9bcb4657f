/*
 * Payment mode constants. TYPE is a mutable static that defaults to LIFE_POINT.
 */
package app.payment2;

public class Mode {

    public static final int MONTHLY_SUBSCRIPTION = 1;

    public static final int LIFE_POINT = 2;

    public static int TYPE = LIFE_POINT;
}
