/*
 * Empty public class with no fields, constructors or methods declared.
 */
package app.wrapper;

public class BlankHolderP {
}
