/*
 * Holds the cipher of one block operation, together with its padding choice, buffer size and a
 * running position counter. Set the padding flag before initialize or setCipher, because both read
 * it when they build the cipher. The remaining cipher methods forward to that cipher, so one of
 * those two calls has to come first.
 */
package LanneLin;

/*
 * Holds the cipher and the counters of a block operation.
 */
class BlockState {

	public BlockCipher cipher;
	private int bufferSize;
	private boolean finished = false;
	private long position = 0;
	private boolean usePadding = true;
	
	public void setUsePadding (boolean usePadding) {
		this.usePadding = usePadding;
	}
	
	public void initialize (int algorithm) throws Exception {
		cipher = BlockCipher.create(algorithm, usePadding);
	}
	
	public void setCipher (BlockCipher cipher) throws Exception {
		this.cipher = cipher.copy(usePadding);
	}
	
	public int getBufferSize () {
		return bufferSize;
	}
	
	public void setBufferSize (int bufferSize) {
		this.bufferSize = bufferSize;
	}
	
	public void reset () {
		// reset marks the state finished and rewinds the position; nothing in this class sets
		// finished back to false.
		finished = true;
		position = 0;
	}

	public boolean isFinished () {
		return finished;
	}
	
	public long nextPosition () {
		// Returns the current position and then advances it, so the first call after reset yields
		// 0 and the next yields 1.
		return position++;
	}
	
	public void update (byte[] data) throws CryptoException {
		cipher.update(data);
	}
	
	public void initCipher (byte[] key, byte[] initializationVector) throws CryptoException {
		cipher.init(key, initializationVector);
	}
	
	public void setKey (byte[] key) {
		cipher.setKey(key);
	}
	
	public byte[] getOutput () {
		return cipher.getOutput();
	}
}
