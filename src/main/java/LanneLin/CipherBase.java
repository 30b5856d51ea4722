package LanneLin;

/**
 * A stream cipher: transform XORs the next keystream bytes into the buffer, so a zeroed
 * buffer receives the keystream itself.
 */
public abstract class CipherBase {
    public abstract void transform(byte[] buffer);
}
