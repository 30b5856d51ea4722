package LanneLin;

/**
 * A keystream generator: transform fills the buffer with the next keystream bytes.
 */
public abstract class CipherBase {
    public abstract void transform(byte[] buffer);
}
