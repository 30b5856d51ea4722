package LanneLin;

/**
 * Passes 7 as the fixed third argument. setCapacity simply forwards to resize.
 */
public class IndexedBuffer extends IndexedContainer {
  
	public IndexedBuffer(Object paramContainer1, Object paramContainer2) {
		super(paramContainer1, paramContainer2, 7);
	}

	public void setCapacity(int paramInt) {
		resize(paramInt);
	}

}
