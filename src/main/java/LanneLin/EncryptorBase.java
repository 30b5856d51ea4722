/*
 * Marks a CipherStreamBase transform as encrypting, passing the IV and every size unchanged to the
 * superclass.
 */
package LanneLin;

/**
 * A transform that encrypts.
 */
abstract class EncryptorBase extends CipherStreamBase {
    protected EncryptorBase(byte[] iv, int inputBlockSize, int outputBlockSize, int offset, int length,
            int feedbackSize) {
        super(iv, inputBlockSize, outputBlockSize, offset, length, feedbackSize);
        encrypting = true;
    }
}
