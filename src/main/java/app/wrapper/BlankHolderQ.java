/*
 * Declares an empty class; any instance carries no data at all.
 */
package app.wrapper;

public class BlankHolderQ {
}
