/*
 * SHA-224 form of the SHA-2 digest, with a 224-bit length and eight SHA-224 starting words loaded
 * on each reset.
 */
package LanneLin;

public class Digest224 extends Sha2Digest {

  /**
   *  Creates a 224 bit SHA-2 message digest object.
   */

  public Digest224() {
    this.bitLength = 224;
    reset();
  }


  @Override
  public Object clone()
    throws CloneNotSupportedException {
    Digest224 digest;
    digest = new Digest224();
    copyTo(digest);
    return(digest);
  }

  @Override
  public void reset() {
    // The parent reset runs first so the eight words below are not overwritten.
    super.reset();

    this.state[0] = 0xC1059ED8;
    this.state[1] = 0x367CD507;
    this.state[2] = 0x3070DD17;
    this.state[3] = 0xF70E5939;
    this.state[4] = 0xFFC00B31;
    this.state[5] = 0x68581511;
    this.state[6] = 0x64F98FA7;
    this.state[7] = 0xBEFA4FA4;
  }

}
