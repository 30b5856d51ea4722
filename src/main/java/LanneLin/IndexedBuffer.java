/*
 * IndexedContainer built with a third argument of 7, whose setCapacity calls resize.
 */
package LanneLin;

public class IndexedBuffer extends IndexedContainer {
  
	public IndexedBuffer(Object first, Object second) {
		super(first, second, 7);
	}

	public void setCapacity(int capacity) {
		resize(capacity);
	}

}
