package LanneLin;

class CipherUtil {
    private CipherUtil() {
    }

    /**
     * XORs the cipher's next data.length keystream bytes into data.
     */
    static void apply(byte[] data, CipherBase cipher) {
        byte[] keystream = new byte[data.length];
        cipher.transform(keystream);
        for (int i = 0; i < data.length; i++)
            data[i] ^= keystream[i];
    }
}
