package LanneLin;

class BlockCipherStream extends CipherStreamBase
{
	private Rc4Cipher cipher = new Rc4Cipher();

	BlockCipherStream(final byte[] key, final byte[] buffer, final int offset, final int l)
	{
		super(buffer, 8, 8, offset, l, 8);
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
