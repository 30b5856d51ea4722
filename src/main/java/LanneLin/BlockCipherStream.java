/*
 * Wraps a region of a byte buffer in a stream whose transform step runs the keyed Rc4Cipher over
 * the current data.
 */
package LanneLin;

class BlockCipherStream extends CipherStreamBase
{
	private Rc4Cipher cipher = new Rc4Cipher();

	BlockCipherStream(final byte[] key, final byte[] buffer, final int offset, final int length)
	{
		super(buffer, 8, 8, offset, length, 8);
		cipher.initKey(key);
		initialized = true;
		encrypting = true;
		streaming = true;
	}

	@Override
	protected void transform() throws Exception
	{
		CipherUtil.apply(data, cipher);
	}
}
