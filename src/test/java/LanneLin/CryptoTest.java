package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CryptoTest {
    @Test
    void oidUtilMapsHashOidsAndNames() {
        assertEquals("md5", OidUtil.oidToHashName("1.2.840.113549.2.5"));
        assertEquals("sha256", OidUtil.oidToHashName("1.2.840.113549.1.1.11"));
        assertEquals("sha224", OidUtil.oidToHashName("2.16.840.1.101.3.4.2.4"));
        ComponentException e = assertThrows(ComponentException.class, () -> OidUtil.oidToHashName("1.2.3"));
        assertEquals("Unknown hash oid:1.2.3", e.getMessage());
        assertEquals("", OidUtil.safeOidToHashName(null));
        assertEquals("2.16.840.1.101.3.4.2.2", OidUtil.hashNameToOid("SHA-384"));
        assertEquals("RSAES-OAEP", OidUtil.keyEncryptionOidToName("1.2.840.113549.1.1.7"));
        assertEquals("RSASSA-PKCS1-v1_5", OidUtil.signatureOidToName("1.2.3"));
        assertEquals(192, OidUtil.cipherOidToKeySize("1.2.840.113549.3.7"));
        assertEquals(-1, OidUtil.cipherOidToKeySize("1.2.3"));
    }
}
