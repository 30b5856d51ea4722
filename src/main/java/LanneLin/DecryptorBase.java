/*
 * Marks a CipherStreamBase transform as decrypting, passing the IV and every size unchanged to the
 * superclass.
 */
package LanneLin;

/**
 * A transform that decrypts.
 */
abstract class DecryptorBase extends CipherStreamBase {
    protected DecryptorBase(byte[] iv, int inputBlockSize, int outputBlockSize, int offset, int length,
            int feedbackSize) {
        super(iv, inputBlockSize, outputBlockSize, offset, length, feedbackSize);
        encrypting = false;
    }
}
