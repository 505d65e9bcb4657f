/*
 * Declares an empty class that carries no data or behavior.
 */
package app.wrapper;

public class BlankHolderK {
}
