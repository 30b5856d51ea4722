/*
 * Translates between OID strings and algorithm names: hash OIDs to lowercase hash names and back,
 * plus key-encryption and signature scheme names and cipher key sizes looked up by OID.
 * oidToHashName accepts several OIDs per name and throws ComponentException for any other, and
 * safeOidToHashName turns any exception into an empty string. hashNameToOid returns one OID per
 * name, so name to OID to name gives back the hyphen-free lowercase form, e.g. "SHA-256" ends as
 * "sha256". Only six of the twelve OIDs accepted by oidToHashName survive the reverse trip.
 */
package LanneLin;

class OidUtil {

    /**
     * A null oid makes oidToHashName throw NullPointerException, which is also caught here and
     * yields "".
     */
    public static String safeOidToHashName(String oid) {
        try {
            return oidToHashName(oid);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Matching is exact and case-sensitive, with no trimming.
     */
    public static String oidToHashName(String hashAlgoId) {
        if (hashAlgoId.equals("1.2.840.113549.2.5")) { // PKCS#7 id-md5 oid
            return "md5";
        }
        if (hashAlgoId.equals("1.3.14.3.2.26") ||
                hashAlgoId.equals("1.2.840.113549.1.1.5")) { // PKCS#7 id-sha1
            // oid
            return "sha1";
        }
        if (hashAlgoId.equals("2.16.840.1.101.3.4.2.1") ||
                hashAlgoId.equals("1.2.840.113549.1.1.11") ||
                hashAlgoId.equals("2.16.840.1.101.3.4.3.2")) { // PKCS#7
            // id-sha256
            return "sha256";
        }
        if (hashAlgoId.equals("2.16.840.1.101.3.4.2.2") ||
                hashAlgoId.equals("1.2.840.113549.1.1.12")) { // PKCS#7 id-sha384 oid
            return "sha384";
        }
        if (hashAlgoId.equals("2.16.840.1.101.3.4.2.3") ||
                hashAlgoId.equals("1.2.840.113549.1.1.13")) { // PKCS#7 id-sha512 oid
            return "sha512";
        }
        if (hashAlgoId.equals("2.16.840.1.101.3.4.2.4") ||
                hashAlgoId.equals("1.2.840.113549.1.1.14")) { // PKCS#7 id-sha224 oid
            return "sha224";
        }

        // Any other OID ends here, e.g. "1.2.3" throws with the message "Unknown hash oid:1.2.3".
        throw new ComponentException("Unknown hash oid:" + hashAlgoId);
    }

    /**
     * Case is ignored, so "SHA-384", "sha384" and "Sha-384" all return the same OID.
     */
    public static String hashNameToOid(String hashAlgo) {
        if (hashAlgo.equalsIgnoreCase("md5")) { // PKCS#7 id-md5 oid
            return "1.2.840.113549.2.5";
        }
        if (hashAlgo.equalsIgnoreCase("sha1") ||
                hashAlgo.equalsIgnoreCase("sha-1")) { // PKCS#7 id-sha1 oid
            return "1.3.14.3.2.26";
        }
        if (hashAlgo.equalsIgnoreCase("sha256") ||
                hashAlgo.equalsIgnoreCase("sha-256")) { // PKCS#7 id-sha256 oid
            return "2.16.840.1.101.3.4.2.1";
        }
        if (hashAlgo.equalsIgnoreCase("sha384") ||
                hashAlgo.equalsIgnoreCase("sha-384")) { // PKCS#7 id-sha384 oid
            return "2.16.840.1.101.3.4.2.2";
        }
        if (hashAlgo.equalsIgnoreCase("sha512") ||
                hashAlgo.equalsIgnoreCase("sha-512")) { // PKCS#7 id-sha512 oid
            return "2.16.840.1.101.3.4.2.3";
        }
        if (hashAlgo.equalsIgnoreCase("sha224") ||
                hashAlgo.equalsIgnoreCase("sha-224")) { // PKCS#7 id-sha224 oid
            return "2.16.840.1.101.3.4.2.4";
        }

        throw new ComponentException("Unknown hash oid:" + hashAlgo);
    }

    /**
     * One OID selects RSAES-OAEP; every other non-null string falls back to RSAES-PKCS1-v1_5, so
     * unknown OIDs are not rejected.
     */
    public static String keyEncryptionOidToName(String oid) {
        if (oid.equals("1.2.840.113549.1.1.7")) {
            return "RSAES-OAEP";
        } else {
            return "RSAES-PKCS1-v1_5";
        }
    }

    /**
     * Same pattern: one OID gives RSASSA-PSS and every other non-null string gives
     * RSASSA-PKCS1-v1_5.
     */
    public static String signatureOidToName(String oid) {
        if (oid.equals("1.2.840.113549.1.1.10")) {
            return "RSASSA-PSS";
        } else {
            return "RSASSA-PKCS1-v1_5";
        }
    }

    /**
     * Returns a key size for each of the seven listed OIDs, and -1 for any other string.
     */
    public static int cipherOidToKeySize(String oid) {
        if (oid.equals("1.2.840.113549.3.2")) { // rc2-cbc oid
            return 128;
        }

        if (oid.equals("1.2.840.113549.3.7")) { // PKCS#7 id-desEDE3-CBC oid
            return 192;
        }

        if (oid.equals("1.3.14.3.2.7")) {
            return 64;
        }

        if (oid.equals("1.2.840.113549.3.4")) { // rc4 oid
            return 128;
        }

        if (oid.equals("2.16.840.1.101.3.4.1.2")) { // PKCS#7 aes128_CBC oid
            return 128;
        }

        if (oid.equals("2.16.840.1.101.3.4.1.22")) { // PKCS#7 aes192_CBC oid
            return 192;
        }

        if (oid.equals("2.16.840.1.101.3.4.1.42")) { // PKCS#7 aes256_CBC oid
            return 256;
        }

        return -1;
    }

}
