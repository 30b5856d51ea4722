package LanneLin;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher in CBC mode over the JDK's Cipher, encrypting; PKCS#5 padding when padding is
 * used. Algorithm codes: 0 AES, 1 3DES (DESede), 2 DES. getOutput gives what the last update
 * produced. A copy or a new key starts again from the key and IV at the next update.
 */
class BlockCipher {
    private static final String[] NAMES = {"AES", "DESede", "DES"};
    private final int algorithm;
    private final boolean usePadding;
    private byte[] key;
    private byte[] iv;
    private Cipher cipher;
    private byte[] output = new byte[0];

    private BlockCipher(int algorithm, boolean usePadding) {
        this.algorithm = algorithm;
        this.usePadding = usePadding;
    }

    static BlockCipher create(int algorithm, boolean usePadding) throws CryptoException {
        if (algorithm < 0 || algorithm >= NAMES.length)
            throw new CryptoException("Unknown block cipher algorithm: " + algorithm);
        return new BlockCipher(algorithm, usePadding);
    }

    BlockCipher copy(boolean usePadding) {
        BlockCipher copy = new BlockCipher(algorithm, usePadding);
        copy.key = key;
        copy.iv = iv;
        return copy;
    }

    void init(byte[] key, byte[] iv) throws CryptoException {
        this.key = key;
        this.iv = iv;
        String name = NAMES[algorithm];
        try {
            cipher = Cipher.getInstance(name + "/CBC/" + (usePadding ? "PKCS5Padding" : "NoPadding"));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name), new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            throw new CryptoException(name + ": " + e.getMessage());
        }
    }

    void update(byte[] data) throws CryptoException {
        if (cipher == null)
            init(key, iv);
        byte[] out = cipher.update(data);
        output = out == null ? new byte[0] : out;
    }

    void setKey(byte[] key) {
        this.key = key;
        cipher = null;
    }

    byte[] getOutput() {
        return output;
    }
}
