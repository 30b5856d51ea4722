/*
 * RC4 key schedule and keystream. initKey permutes the 256-entry table from the key, and transform
 * XORs each byte in place with the next keystream byte. The indices persist across calls, so a
 * message split over several transform calls gives the same bytes as one call. encryptBytes does
 * the same.
 */
package LanneLin;

public class Rc4Cipher extends CipherBase
{
  private int[] sbox = new int[256];
  
  private int[] indices = new int[2];

  public Rc4Cipher()
  {
    this.indices[0] = (this.indices[1] = 0);
  }
  
  public void initKey(byte[] key)
  {
    this.indices[0] = (this.indices[1] = 0);
    // A null or empty key only resets the indices and leaves the table as it was.
    if ((key == null) || (key.length == 0)) return;
    for (int ix = 0; ix < 256; ix++) this.sbox[ix] = ix;
    int i = 0;
    int j = 0;
    for (int ix = 0; ix < 256; ix++)
    {
      // + binds tighter than &, so the whole sum is masked to 0–255, and a negative key byte such
      // as -1 still lands in range.
      j = j + this.sbox[ix] + key[(ix % key.length)] & 0xFF;
      int b = this.sbox[ix];
      this.sbox[ix] = this.sbox[j];
      this.sbox[j] = b;
    }
  }
  
  public int[] getSbox()
  {
    return this.sbox;
  }
  
  public void encryptBytes(byte[] buffer)
  {
    transform(buffer);
  }
  
  @Override
  public void transform(byte[] buffer)
  {
    if ((buffer == null) || (buffer.length <= 0)) return;
    int ix = this.indices[0];
    int jx = this.indices[1];
    int b = 0;
    for (int i = 0; i < buffer.length; i++)
    {
      ix = ix + 1 & 0xFF;
      jx = jx + this.sbox[ix] & 0xFF;
      b = this.sbox[ix];
      this.sbox[ix] = this.sbox[jx];
      this.sbox[jx] = b;
      b = this.sbox[(this.sbox[ix] + this.sbox[jx] & 0xFF)];
      buffer[i] = ((byte)((buffer[i] ^ b) & 0xFF));
    }
    this.indices[0] = ix;
    this.indices[1] = jx;
  }
}
