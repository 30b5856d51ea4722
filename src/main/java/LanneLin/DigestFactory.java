/*
 * Looks up a JDK MessageDigest by a loosely written name and wraps it as a Digest that forwards
 * each engine call to the wrapped instance.
 */
package LanneLin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests by name (MD5, SHA1 ... SHA512, case and hyphens ignored), from the JDK.
 */
class DigestFactory {
    private DigestFactory() {
    }

    static Digest create(String name) throws CryptoException {
        // Example: "sha-256" becomes SHA256, then SHA-256 below, while "md5" becomes MD5 and is
        // looked up as is.
        String jdkName = name.replace("-", "").toUpperCase();
        // Plain SHA is left alone, so only the numbered SHA names get the hyphen back.
        if (jdkName.startsWith("SHA") && !jdkName.equals("SHA"))
            jdkName = "SHA-" + jdkName.substring(3);
        try {
            return new JdkDigest(MessageDigest.getInstance(jdkName));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Unsupported digest algorithm: " + name);
        }
    }

    /**
     * Returns the hash, after which the digest is reset and can be reused.
     */
    static byte[] finish(Digest digest) {
        return digest.digest();
    }

    private static class JdkDigest extends Digest {
        private final MessageDigest digest;

        JdkDigest(MessageDigest digest) {
            super(digest.getAlgorithm());
            this.digest = digest;
        }

        @Override
        protected void engineUpdate(byte input) {
            digest.update(input);
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int length) {
            digest.update(input, offset, length);
        }

        @Override
        protected byte[] engineDigest() {
            return digest.digest();
        }

        @Override
        protected void engineReset() {
            digest.reset();
        }
    }
}
