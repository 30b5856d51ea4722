package LanneLin;

import java.security.MessageDigest;

/**
 * A message digest, with process for hashing a range that is also copied to an output.
 */
public abstract class Digest extends MessageDigest {
    protected Digest(String algorithm) {
        super(algorithm);
    }

    /**
     * Hashes in[off, off+len) and copies it to out at outOff.
     */
    public void process(byte[] in, int off, int len, byte[] out, int outOff) {
        update(in, off, len);
        System.arraycopy(in, off, out, outOff, len);
    }
}
