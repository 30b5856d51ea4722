package LanneLin;

import java.util.Hashtable;

/**
 * The parts of a JSSE cipher suite name: TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 has key exchange
 * ECDHE_RSA, cipher AES_128_GCM (an AEAD cipher, so its hash is implicit) and hash SHA256.
 * TLS 1.3 names such as TLS_AES_256_GCM_SHA384 carry no key exchange.
 */
class CipherSuiteInfo {
    private final String suiteName;
    private final String keyExchange;
    private final String cipherName;
    private final String hashName;
    private int keyLength = -1;

    private CipherSuiteInfo(String suiteName) {
        this.suiteName = suiteName;
        String name = suiteName.toUpperCase();
        if (name.startsWith("TLS_") || name.startsWith("SSL_")) {
            name = name.substring(4);
        }
        int i = name.indexOf("_WITH_");
        keyExchange = i < 0 ? "" : name.substring(0, i);
        String rest = i < 0 ? name : name.substring(i + "_WITH_".length());
        int j = rest.lastIndexOf('_');
        String last = rest.substring(j + 1);
        if (j > 0 && (last.startsWith("SHA") || last.equals("MD5"))) {
            hashName = last;
            cipherName = rest.substring(0, j);
        } else {
            hashName = "";
            cipherName = rest;
        }
    }

    /** The entry for the suite in the table, parsed and added when first met. */
    static CipherSuiteInfo find(String suiteName, Hashtable<String, CipherSuiteInfo> table) {
        return table.computeIfAbsent(suiteName, CipherSuiteInfo::new);
    }

    /**
     * Sets the key length: the table's entry for the cipher's first word (3DES, DES, ...), else
     * the bit count in its name (AES_128 gives 16 bytes), else 0.
     */
    static CipherSuiteInfo resolve(CipherSuiteInfo info, Hashtable<String, Integer> details) {
        String[] words = info.cipherName.split("_");
        Integer bytes = details.get(words[0]);
        if (bytes == null) {
            bytes = 0;
            for (String word : words) {
                if (word.matches("\\d+")) {
                    bytes = Integer.parseInt(word) / 8;
                    break;
                }
            }
        }
        info.keyLength = bytes;
        return info;
    }

    public String getCipherSuiteName() {
        return suiteName;
    }

    public String getCipherName() {
        return cipherName;
    }

    /** The key length in bytes. */
    public int getKeyLength() {
        return keyLength;
    }

    /** True for AEAD ciphers (GCM, CCM, Poly1305), whose suites name no separate MAC. */
    public boolean hasImplicitHash() {
        return cipherName.contains("GCM") || cipherName.contains("CCM") || cipherName.contains("POLY1305");
    }

    public String getHashName() {
        return hashName;
    }

    /** The hash length in bits: SHA is SHA-1 (160), MD5 is 128. */
    public int getHashLength() {
        if (hashName.equals("SHA")) {
            return 160;
        }
        if (hashName.equals("MD5")) {
            return 128;
        }
        return hashName.isEmpty() ? 0 : Integer.parseInt(hashName.substring(3));
    }

    public String getKeyExchange() {
        return keyExchange;
    }
}
