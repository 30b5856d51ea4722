package LanneLin;

import java.util.Vector;

/**
 * Holds signature settings. clear() restores the defaults.
 */
class SignedInfoBuilder extends ResettableSettings
{
  private OptionValue pendingSignature = new OptionValue();

  public OptionValue canonicalizer = new OptionValue();

  public OptionValue canonicalMethod = new OptionValue();

  public OptionValue signatureMethod = new OptionValue();

  public OptionValue digestMethod = new OptionValue();

  public OptionValue keyInfo = new OptionValue();

  public OptionValue transforms = new OptionValue();

  public boolean signed;

  public Vector references = new Vector();
  public SignatureData signatureValue;

  public SignedInfoBuilder()
  {
    // signatureValue must exist before clear(), because reset clears it.
    this.signatureValue = new SignatureData();

    clear();
  }

  @Override
  public void clear()
  {
    reset(false);
  }

  /**
   * Defaults are C14N canonicalization and RSA-SHA1, with everything else emptied. Passing true
   * keeps signatureValue, and pendingSignature is never touched.
   */
  public void reset(boolean leaveSigValue)
  {
    canonicalizer.clear();
    canonicalMethod.set("C14N");
    signatureMethod.set("RSA-SHA1");
    digestMethod.clear();
    keyInfo.clear();
    references.clear();
    transforms.clear();
    if (!leaveSigValue)
      signatureValue.clear();
    signed = false;
  }
}
