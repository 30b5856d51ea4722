/*
 * Maps a cipher name to a JDK transformation, a key algorithm and a block size, then builds
 * transforms from them. The constructor fixes those values once per name; arcfour and unknown
 * names get no transformation. The argument-free createEncryptor and createDecryptor send arcfour
 * to BlockCipherStream and every other name to the base class, while the key/iv/aad overloads
 * always build a JdkTransform in the matching mode. JdkTransform is an inner class, so it reads
 * name, transformation, blockSize, feedbackSize and tagSize from its enclosing instance when it is
 * constructed.
 */
package LanneLin;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The symmetric ciphers chosen by name: arcfour through BlockCipherStream, the others through the
 * JDK's Cipher (CBC with PKCS#5 padding for the block ciphers), CAST5 and AES-CCM from BouncyCastle.
 */
class BlockCipherAlgorithm extends CipherFactoryBase {
    /**
     * Static, so it is created on first use by a CAST5, CAST128 or AES-CCM transform and then
     * shared by every instance.
     */
    private static Provider bouncyCastle;
    private final String name;
    private final String transformation;
    private final String keyAlgorithm;
    /**
     * Makes JdkTransform report itself as authenticated and is the only case in which AAD is
     * passed to the cipher.
     */
    private final boolean aead;
    /**
     * IV length in bytes, for example 16 for aes (128 / 8), 8 for des and 12 for
     * chacha20-poly1305.
     */
    private final int ivLength;

    /**
     * Names match exactly and case counts, so "AES" falls to the default case.
     */
    BlockCipherAlgorithm(String name, Object owner) {
        this.name = name;
        switch (name) {
        case "aes":
            transformation = "AES/CBC/PKCS5Padding";
            keyAlgorithm = "AES";
            blockSize = 128;
            break;
        case "3des":
        case "tripledes":
            transformation = "DESede/CBC/PKCS5Padding";
            keyAlgorithm = "DESede";
            blockSize = 64;
            break;
        case "des":
            transformation = "DES/CBC/PKCS5Padding";
            keyAlgorithm = "DES";
            blockSize = 64;
            break;
        case "cast5":
        case "cast128":
            transformation = "CAST5/CBC/PKCS5Padding";
            keyAlgorithm = "CAST5";
            blockSize = 64;
            break;
        case "blowfish":
            transformation = "Blowfish/CBC/PKCS5Padding";
            keyAlgorithm = "Blowfish";
            blockSize = 64;
            break;
        case "chacha20-poly1305":
            transformation = "ChaCha20-Poly1305";
            keyAlgorithm = "ChaCha20";
            blockSize = 512;
            break;
        case "aes-ccm":
            transformation = "AES/CCM/NoPadding";
            keyAlgorithm = "AES";
            blockSize = 128;
            tagSize = 128;
            break;
        // blockSize keeps whatever the base class holds for these names.
        default:
            transformation = null;
            keyAlgorithm = null;
        }
        // the AEAD modes take a 12-byte nonce
        aead = name.equals("chacha20-poly1305") || name.equals("aes-ccm");
        ivLength = aead ? 12 : blockSize / 8;
        feedbackSize = blockSize;
    }

    @Override
    public CipherStreamBase createEncryptor() throws CryptoException {
        // arcfour gets the instance's current key and no IV; other names take the base class path.
        return name.equals("arcfour") ? new BlockCipherStream(key, null, 0, 0) : super.createEncryptor();
    }

    @Override
    public CipherStreamBase createDecryptor() throws CryptoException {
        return name.equals("arcfour") ? new BlockCipherStream(key, null, 0, 0) : super.createDecryptor();
    }

    @Override
    public AeadTransform createEncryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CryptoException {
        // The key and iv used are these arguments, not the values stored through setKey and setIV.
        return new JdkTransform(Cipher.ENCRYPT_MODE, key, iv, aad);
    }

    @Override
    public AeadTransform createDecryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException {
        return new JdkTransform(Cipher.DECRYPT_MODE, key, iv, aad);
    }

    @Override
    public void generateKey() throws CryptoException {
        // keySize is in bits, so 192 gives 24 random bytes; a keySize of zero or less gives 32
        // bytes.
        setKey(RandomUtil.randomBytes(keySize > 0 ? keySize / 8 : 32));
    }

    @Override
    public void generateIv() throws CryptoException {
        setIV(RandomUtil.randomBytes(ivLength));
    }

    /**
     * A transform over one JDK Cipher. The AEAD modes append their tag to the ciphertext, as the
     * JDK does, so getTag has none to give.
     */
    class JdkTransform extends CipherStreamBase implements AeadTransform {
        private final Cipher cipher;

        JdkTransform(int mode, byte[] key, byte[] iv, byte[] aad) throws CryptoException {
            // The byte sizes come from blockSize, so 128 gives 16.
            super(iv, blockSize / 8, blockSize / 8, 1, 1, feedbackSize);
            initialized = true;
            encrypting = mode == Cipher.ENCRYPT_MODE;
            authenticated = aead;
            try {
                // These three names are looked up in BouncyCastle and all others in the JDK's
                // installed providers.
                if (name.equals("cast5") || name.equals("cast128") || name.equals("aes-ccm")) {
                    if (bouncyCastle == null)
                        bouncyCastle = new BouncyCastleProvider();
                    cipher = Cipher.getInstance(transformation, bouncyCastle);
                } else {
                    cipher = Cipher.getInstance(transformation);
                }
                // AES-CCM gets a tag length of tagSize bits (128) with the iv as nonce; every
                // other cipher takes the iv as a plain IvParameterSpec.
                AlgorithmParameterSpec spec = name.equals("aes-ccm") ? new GCMParameterSpec(tagSize, iv)
                        : new IvParameterSpec(iv);
                cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), spec);
                // Cipher accepts AAD only after init and before any update or doFinal, so this
                // call has to come here; AAD given to a non-AEAD cipher is dropped.
                if (aad != null && aead)
                    cipher.updateAAD(aad);
            } catch (GeneralSecurityException e) {
                // Lookup and init failures both become a CryptoException prefixed with the cipher
                // name.
                throw new CryptoException(name + ": " + e.getMessage());
            }
        }

        @Override
        protected void update(byte[] input, int offset, int length, byte[] output, int outputOffset)
                throws Exception {
            // The caller must leave enough room in output from outputOffset; the byte count Cipher
            // returns is not passed on.
            cipher.update(input, offset, length, output, outputOffset);
        }

        @Override
        public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
            // When decrypting in an AEAD mode, the JDK checks the appended tag here and throws
            // AEADBadTagException if it does not match.
            return cipher.doFinal(input, offset, length);
        }

        @Override
        public byte[] getTag() {
            return null;
        }

        @Override
        public void setTag(byte[] tag) {
        }
    }
}
