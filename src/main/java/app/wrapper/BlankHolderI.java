/*
 * Empty public class; instances hold no fields and have no methods.
 */
package app.wrapper;

public class BlankHolderI {
}
