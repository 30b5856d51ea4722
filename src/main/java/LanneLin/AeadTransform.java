package LanneLin;

/**
 * A transform with an authentication tag.
 */
public interface AeadTransform {
    byte[] getTag();

    void setTag(byte[] tag);

    byte[] doFinal(byte[] input, int offset, int length) throws Exception;
}
