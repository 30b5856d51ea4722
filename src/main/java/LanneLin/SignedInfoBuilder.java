/*
 * Holds signing settings: text buffers for canonicalization, signature, digest, key info and
 * transforms, plus a reference list, a signature value and a signed flag. reset restores C14N and
 * RSA-SHA1, empties the rest, clears signed and can keep the signature value; clear does a full
 * reset.
 */
package LanneLin;

import java.util.Vector;

class SignedInfoBuilder extends ResettableSettings
{
  private TextBuffer pendingSignature = new TextBuffer();

  public TextBuffer canonicalizer = new TextBuffer();

  public TextBuffer canonicalMethod = new TextBuffer();

  public TextBuffer signatureMethod = new TextBuffer();

  public TextBuffer digestMethod = new TextBuffer();

  public TextBuffer keyInfo = new TextBuffer();

  public TextBuffer transforms = new TextBuffer();

  public boolean signed;

  public Vector references = new Vector();
  public SignatureData signatureValue;

  public SignedInfoBuilder()
  {
    // Must exist before clear runs, because a full reset clears it.
    this.signatureValue = new SignatureData();

    clear();
  }

  @Override
  public void clear()
  {
    reset(false);
  }

  public void reset(boolean leaveSigValue)
  {
    canonicalizer.clear();
    canonicalMethod.setText("C14N");
    signatureMethod.setText("RSA-SHA1");
    digestMethod.clear();
    keyInfo.clear();
    references.clear();
    transforms.clear();
    if (!leaveSigValue)
      signatureValue.clear();
    signed = false;
  }
}
