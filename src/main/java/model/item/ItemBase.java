/*
 * Base list item that holds a type code each subclass sets in its constructor.
 */
package model.item;

public class ItemBase {
	protected int type;

	public int getType() {
		return type;
	}
}
