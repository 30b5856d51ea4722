package LanneLin;

/**
 * An element of an ItemList.
 */
class Item {
}
