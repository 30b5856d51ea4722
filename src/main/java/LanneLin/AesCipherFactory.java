/*
 * Builds authenticated encryptors and decryptors for a 128-bit block cipher. Each engine holds all
 * input until doFinal and then runs GcmProcessor over it in one call. The factory sets the allowed
 * ranges and the defaults, a 256-bit key and a 128-bit tag. It gives each engine the key, IV,
 * additional data and tag size in bits, and the engine keeps them in its own CipherParams, with
 * the size converted to bytes. Tags move in and out through the engine's getTag and setTag.
 */
package LanneLin;

public class AesCipherFactory
  extends CipherFactoryBase
{
  public AesCipherFactory()
    throws CryptoException
  {
    this.legalBlockSizes = new SizeRange[] { new SizeRange(128, 128, 0) };
    this.legalKeySizes = new SizeRange[] { new SizeRange(128, 256, 64) };
    this.legalTagSizes = new SizeRange[] { new SizeRange(8, 128, 8) };
    this.keySize = 256;
    this.blockSize = 128;
    this.feedbackSize = 128;
    // With this default the engines receive 128 bits and store 128 / 8 = 16 bytes as tagLength.
    setTagSize(128);
  }
  
  @Override
  public AeadTransform createDecryptor(byte[] key, byte[] iv, byte[] aad)
    throws CryptoException
  {
    return new DecryptEngine(key, iv, aad, getTagSize(), this.feedbackSize);
  }
  
  @Override
  public AeadTransform createEncryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag)
    throws CryptoException
  {
    return new EncryptEngine(key, iv, aad, tag, getTagSize(), this.feedbackSize);
  }
  
  @Override
  public void generateKey()
    throws CryptoException
  {
    // Key bytes come from keySize in bits, so the default 256 gives 32 random bytes.
    setKey(RandomUtil.randomBytes(this.keySize / 8));
  }
  
  @Override
  public void generateIv()
    throws CryptoException
  {
    // The IV is always 11 random bytes, whatever the key or block size.
    setIV(RandomUtil.randomBytes(11));
  }
  
  class EncryptEngine
    extends EncryptorBase
    implements AeadTransform
  {
    /**
     * All input from update and doFinal collects here, and nothing is transformed before doFinal.
     */
    private ByteAccumulator buffer = new ByteAccumulator();
    private CipherParams params = new CipherParams();
    
    EncryptEngine(byte[] key, byte[] iv, byte[] aad, byte[] tag, int bits, int feedbackSize)
    {
      super(iv, 16, 16, 1, 1, feedbackSize);
      this.authenticated = true;
      this.buffersInput = true;
      this.processesAtFinal = true;
      this.params.iv = iv;
      this.params.key = key;
      this.params.aad = aad;
      this.params.tagLength = (bits / 8);
      this.params.tag = tag;
    }
    
    @Override
    protected void reset()
      throws Exception
    {}
    
    @Override
    protected void update(byte[] msg, int offset, int length, byte[] unused, int unused2)
      throws Exception
    {
      // No output is produced here, and the output array and offset arguments are ignored.
      this.buffer.append(msg, offset, length);
    }
    
    @Override
    public byte[] doFinal(byte[] msg, int offset, int length)
      throws Exception
    {
      this.buffer.append(msg, offset, length);
      // Processes the whole buffer in place from offset 0 and returns its contents, so the output
      // length equals the total input length. The last argument is false here and true in
      // DecryptEngine.
      GcmProcessor.process(this.params, this.buffer.getBuffer(), 0, 
        this.buffer.length(), false);
      return this.buffer.toByteArray();
    }
    
    @Override
    public byte[] getTag()
    {
      return this.params.tag;
    }
    
    @Override
    public void setTag(byte[] tag)
    {
      this.params.tag = tag;
    }
  }
  
  class DecryptEngine
    extends DecryptorBase
    implements AeadTransform
  {
    private ByteAccumulator buffer = new ByteAccumulator();
    private CipherParams params = new CipherParams();
    
    DecryptEngine(byte[] key, byte[] iv, byte[] aad, int bits, int feedbackSize)
    {
      super(iv, 16, 16, 1, 1, feedbackSize);
      this.authenticated = true;
      this.buffersInput = true;
      this.processesAtFinal = true;
      this.params.iv = iv;
      this.params.key = key;
      this.params.aad = aad;
      this.params.tagLength = (bits / 8);
    }
    
    @Override
    protected void reset()
      throws Exception
    {}
    
    @Override
    protected void update(byte[] msg, int offset, int length, byte[] unused, int unused2)
      throws Exception
    {
      this.buffer.append(msg, offset, length);
    }
    
    @Override
    public byte[] doFinal(byte[] msg, int offset, int length)
      throws Exception
    {
      this.buffer.append(msg, offset, length);
      // Replaces any tag given through setTag with a new zero-filled array of tagLength bytes
      // before processing, so getTag afterwards returns this array.
      this.params.tag = new byte[this.params.tagLength];
      GcmProcessor.process(this.params, this.buffer.getBuffer(), 0, this.buffer
        .length(), true);
      return this.buffer.toByteArray();
    }
    
    @Override
    public byte[] getTag()
    {
      return this.params.tag;
    }
    
    @Override
    public void setTag(byte[] tag)
    {
      this.params.tag = tag;
    }
  }
  
  /**
   * Holds the inputs for one engine. The tagLength of 12 is only a default, because both engine
   * constructors overwrite it with bits / 8.
   */
  class CipherParams
  {
    public byte[] key = null;
    public byte[] iv = null;
    public byte[] aad = null;
    public byte[] tag = null;
    public int tagLength = 12;
    
    CipherParams() {}
  }
}
