/*
 * Derives key material from a password and salt in the PBKDF1 style. Digest blocks are chained,
 * each is rehashed for the iteration count, and they are concatenated until enough bytes exist,
 * then split between up to two caller-supplied arrays. Algorithm names containing hmac go to the
 * provider's HMAC-based derivation instead, and the plain path is refused in FIPS mode.
 */
package LanneLin;

public class KeyDeriver {
   private static byte[] EMPTY_BYTES = new byte[0];
   private String digestAlgorithm = "MD5";
   private String password = "";
   private byte[] salt = new byte[0];

   public void setDigestAlgorithm(String digestAlgorithm) {
      this.digestAlgorithm = digestAlgorithm;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public void setSalt(byte[] salt) {
      this.salt = salt;
   }

   public void deriveKeys(int iterations, byte[] firstKey, byte[] secondKey) throws CryptoException {
      this.deriveKeysOrdered(iterations, firstKey, secondKey, false);
   }

   /**
    * The caller's arrays are filled in place: with a 16-byte firstKey and an 8-byte secondKey, 24
    * bytes are derived, bytes 0 to 15 go to firstKey and 16 to 23 to secondKey, while a null array
    * is skipped and takes no bytes.
    */
   public void deriveKeysOrdered(int iterations, byte[] firstKey, byte[] secondKey, boolean previousBlockLast) throws CryptoException {
      int totalLength = 0;
      if (firstKey != null) {
         totalLength += firstKey.length;
      }

      if (secondKey != null) {
         totalLength += secondKey.length;
      }

      byte[] derived = derivePbkdf1(iterations, this.digestAlgorithm, this.password, this.salt, totalLength, previousBlockLast);
      int offset = 0;
      if (firstKey != null) {
         System.arraycopy(derived, offset, firstKey, 0, firstKey.length);
         offset += firstKey.length;
      }

      if (secondKey != null) {
         System.arraycopy(derived, offset, secondKey, 0, secondKey.length);
      }
   }

   public static byte[] derivePbkdf1(int iterations, String algorithm, String password, byte[] salt, int keyLength, boolean previousBlockLast) throws CryptoException {
      byte[] passwordBytes;
      // The hmac test is case-insensitive, so HmacSHA256 and hmacsha256 both take this branch.
      if (algorithm.toLowerCase().indexOf("hmac") >= 0) {
         passwordBytes = ByteStrings.toBytes(password);
         return CryptoProvider.deriveHmacKey(algorithm, passwordBytes, salt, iterations, keyLength);
      } else if (CryptoProvider.isFipsMode()) {
         throw new CryptoException("PBKDF1 is not supported in FIPS approved mode.");
      } else {
         Digest digest = DigestFactory.create(algorithm);
         passwordBytes = EMPTY_BYTES;
         if (password != null && password.length() > 0) {
            passwordBytes = ByteStrings.toBytes(password);
         }

         // A null salt is treated as empty, and the first block starts from an empty previous
         // block.
         if (salt == null) {
            salt = EMPTY_BYTES;
         }

         byte[] result = new byte[keyLength];
         byte[] block = EMPTY_BYTES;
         int written = 0;

         int blockCount;
         for (blockCount = 0; written < keyLength; ++blockCount) {
            digest.reset();
            // the previous block is hashed either before or after the password
            if (!previousBlockLast) {
               digest.process(block, 0, block.length, block, 0);
            }

            digest.process(passwordBytes, 0, passwordBytes.length, passwordBytes, 0);
            if (previousBlockLast) {
               digest.process(block, 0, block.length, block, 0);
            }

            digest.update(salt, 0, salt.length);
            block = DigestFactory.finish(digest);

            // iterations of 0 or 1 leave the block as the single hash; larger counts rehash it
            // iterations minus 1 more times.
            for (int round = 1; round < iterations; ++round) {
               digest.reset();
               block = digest.digest(block);
            }

            int blockOffset = 0;

            // Only the bytes still needed are copied, so with a 16-byte digest and keyLength 20
            // the second block gives just 4 bytes; keyLength 0 skips the loop and returns an empty
            // array.
            while (written < keyLength && blockOffset < block.length) {
               result[written++] = block[blockOffset++];
            }
         }

         return result;
      }
   }
}
