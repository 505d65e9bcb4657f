/*
 * List item with no data of its own, marked by type code 1.
 */
package model.item;

public class ItemSimple extends ItemBase {
	public ItemSimple() {
		type = 1;
	}
}
