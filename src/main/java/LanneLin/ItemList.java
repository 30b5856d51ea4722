/*
 * Gives typed access to the inherited items list by casting entry i to Item.
 */
package LanneLin;

class ItemList extends ItemCollection {
	public Item getItem(final int i) {
		return (Item)items.get(i);
	}
}
