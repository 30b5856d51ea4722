package LanneLin;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM in place over buf[off, off+len), through the JDK's AES/GCM. The tag (p.tagLength bytes,
 * the first bytes of the 128-bit tag) goes to p.tag. Decryption computes the tag of the plaintext
 * and does not verify it; comparing is the caller's job.
 */
class GcmProcessor {
    private GcmProcessor() {
    }

    private static byte[] encrypt(AesCipherFactory.CipherParams p, byte[] buf, int off, int len)
            throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(p.key, "AES"), new GCMParameterSpec(128, p.iv));
        if (p.aad != null)
            cipher.updateAAD(p.aad);
        return cipher.doFinal(buf, off, len);
    }

    static void process(AesCipherFactory.CipherParams p, byte[] buf, int off, int len, boolean decrypt)
            throws Exception {
        if (decrypt) {
            byte[] keystream = encrypt(p, new byte[len], 0, len);
            for (int i = 0; i < len; i++)
                buf[off + i] ^= keystream[i];
        }
        byte[] out = encrypt(p, buf, off, len);
        if (!decrypt)
            System.arraycopy(out, 0, buf, off, len);
        if (p.tag == null || p.tag.length != p.tagLength)
            p.tag = new byte[p.tagLength];
        System.arraycopy(out, len, p.tag, 0, p.tagLength);
    }
}
