/*
 * Checks the cryptographic components against fixed expected outputs and, where the JDK offers the
 * same algorithm, against its Cipher, MessageDigest, AlgorithmParameters and KeyStore results. The
 * hex and text helpers turn the literal vectors into bytes and back, and derRoundTrip decodes a
 * DER value and re-encodes it so a test can compare input and output bytes. Later tests cover
 * configuration lookups and event forwarding in the wrapper classes, recording listener calls
 * through dynamic proxies. Each test creates its own instances, so no state crosses tests.
 */
package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CryptoTest {
    @Test
    void oidUtilMapsHashOidsAndNames() {
        // Known OIDs map to short lowercase hash names; an unknown one throws ComponentException
        // naming the OID, while the safe variant returns an empty string for null.
        assertEquals("md5", OidUtil.oidToHashName("1.2.840.113549.2.5"));
        assertEquals("sha256", OidUtil.oidToHashName("1.2.840.113549.1.1.11"));
        assertEquals("sha224", OidUtil.oidToHashName("2.16.840.1.101.3.4.2.4"));
        ComponentException e = assertThrows(ComponentException.class, () -> OidUtil.oidToHashName("1.2.3"));
        assertEquals("Unknown hash oid:1.2.3", e.getMessage());
        assertEquals("", OidUtil.safeOidToHashName(null));
        assertEquals("2.16.840.1.101.3.4.2.2", OidUtil.hashNameToOid("SHA-384"));
        assertEquals("RSAES-OAEP", OidUtil.keyEncryptionOidToName("1.2.840.113549.1.1.7"));
        // An unrecognised signature OID does not throw but yields RSASSA-PKCS1-v1_5, and an
        // unknown cipher OID gives -1 as its key size.
        assertEquals("RSASSA-PKCS1-v1_5", OidUtil.signatureOidToName("1.2.3"));
        assertEquals(192, OidUtil.cipherOidToKeySize("1.2.840.113549.3.7"));
        assertEquals(-1, OidUtil.cipherOidToKeySize("1.2.3"));
    }

    /**
     * HexFormat.of() parses and formats lowercase hex with no separators, which is why expected
     * values are either lowercase or compared after toUpperCase.
     */
    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    private static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    /**
     * UTF-8 is named explicitly so the vectors do not depend on the platform charset.
     */
    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void rc4GivesPublishedKeystreamAndStream() throws Exception {
        Rc4Cipher rc4 = new Rc4Cipher();
        rc4.initKey(text("Key"));
        byte[] ks = new byte[9];
        // Transforming a zero-filled array leaves the generated stream bytes themselves, which the
        // nine-byte check compares.
        rc4.transform(ks);
        assertEquals("eb9f7781b734ca72a7", hex(ks));
        rc4.initKey(hex("0102030405"));
        byte[] first = new byte[8], second = new byte[8];
        rc4.transform(first);
        // Two 8-byte calls must equal one continuous 16-byte stream, showing that the cipher state
        // carries from one transform call to the next.
        rc4.transform(second);
        assertEquals("b2396305f03dc027ccc3524a0a1118a8", hex(first) + hex(second));
        // BlockCipherStream built from the same key produces the same encryption of Plaintext that
        // encryptBytes gives below.
        assertEquals("bbf316e8d940af0ad3", hex(new BlockCipherStream(text("Key"), null, 0, 0).doFinal(text("Plaintext"), 0, 9)));
        // initKey restarts the stream; without it, encryptBytes would continue from where the
        // earlier transforms stopped. encryptBytes works in place on msg.
        rc4.initKey(text("Key"));
        byte[] msg = text("Plaintext");
        rc4.encryptBytes(msg);
        assertEquals("bbf316e8d940af0ad3", hex(msg));
    }

    @Test
    void aesGcmMatchesKnownAnswersAndJdk() throws Exception {
        AesCipherFactory f = new AesCipherFactory();
        AeadTransform e = f.createEncryptor(new byte[16], new byte[12], null, null);
        // Empty input gives no ciphertext, yet doFinal still produces the tag.
        assertEquals(0, e.doFinal(new byte[0], 0, 0).length);
        assertEquals("58e2fccefa7e3061367f1d57a4e7455a", hex(e.getTag()));

        byte[] k = hex("feffe9928665731c6d6a8f9467308308"), iv = hex("cafebabefacedbaddecaf888");
        byte[] aad = hex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
        byte[] p = hex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a721c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
        String c = "42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091";
        String t = "5bc94fbc3221a5db94fae95ae7121a47";
        Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
        jdk.updateAAD(aad);
        // The JDK returns the ciphertext followed by the tag, so it is checked against c + t; the
        // tested encryptor returns only c from doFinal and exposes the tag through getTag.
        assertEquals(c + t, hex(jdk.doFinal(p)));
        e = f.createEncryptor(k, iv, aad, null);
        assertEquals(c, hex(e.doFinal(p, 0, p.length)));
        assertEquals(t, hex(e.getTag()));
        CipherStreamBase chunked = (CipherStreamBase) f.createEncryptor(k, iv, aad, null);
        // Feeding the first 16 bytes through update with a null output array and the rest to
        // doFinal still yields the whole ciphertext c from doFinal.
        chunked.update(p, 0, 16, null, 0);
        assertEquals(c, hex(chunked.doFinal(p, 16, p.length - 16)));
        // The decryptor returns the plaintext and computes the same tag t.
        AeadTransform d = f.createDecryptor(k, iv, aad);
        assertArrayEquals(p, d.doFinal(hex(c), 0, p.length));
        assertEquals(t, hex(d.getTag()));
        // Tag size is in bits: 96 bits is 12 bytes, or 24 hex digits, and the shorter tag is the
        // leading part of the full tag.
        f.setTagSize(96);
        e = f.createEncryptor(k, iv, aad, null);
        e.doFinal(p, 0, p.length);
        assertEquals(t.substring(0, 24), hex(e.getTag()));
        // A tag size of 100 and an 8-byte key are both rejected with CryptoException.
        assertThrows(CryptoException.class, () -> f.setTagSize(100));
        assertThrows(CryptoException.class, () -> f.setKey(new byte[8]));
    }

    @Test
    void cipherByNameActsAsTheJdkCipher() throws Exception {
        SymmetricCipherInit s = new SymmetricCipherInit();
        // An unsupported name fails at init with a message quoting the name.
        CryptoException x = assertThrows(CryptoException.class, () -> s.init("rc2", new byte[16], new byte[0], true, 0, 0, ""));
        assertEquals("Could not create symmetric algorithm: \"rc2\" not supported.", x.getMessage());

        s.init("AES-GCM", new byte[16], new byte[12], true, 0, 0, "");
        assertEquals("0388dace60b6a392f328c2b971b2fe78", hex(s.transform.doFinal(new byte[16], 0, 16)));
        assertEquals("ab6e47d42cec13bdf53a67b21257bddf", hex(((AeadTransform) s.transform).getTag()));

        byte[] k = hex("2b7e151628aed2a6abf7158809cf4f3c"), iv = hex("000102030405060708090a0b0c0d0e0f");
        byte[] p = hex("6bc1bee22e409f96e93d7e117393172a");
        // The last argument is a comma-separated list of Name=Value settings; the entry x has no
        // value and does not stop BlockSize and FeedbackSize from being applied.
        s.init("aes", k, iv, true, 0, 0, "BlockSize=128,x,FeedbackSize=8");
        assertEquals(128, s.algorithm.blockSize);
        assertEquals(8, s.algorithm.feedbackSize);
        byte[] c = s.transform.doFinal(p, 0, 16);
        // Sixteen bytes of input give 32 bytes of output: block-aligned input still gets a full
        // extra block of padding, which the decryption below removes.
        assertEquals("7649abac8119b246cee98e9b12e9197d8964e0b149c10b7b682e6e39aaeb731c", hex(c));
        // Names are matched regardless of case, and aliases such as cast5 and CAST128, or arcfour,
        // are accepted.
        s.init("AES", k, iv, false, 0, 0, "");
        assertArrayEquals(p, s.transform.doFinal(c, 0, c.length));

        byte[] nonce = new byte[12];
        s.init("chacha20-poly1305", new byte[32], nonce, true, 0, 0, "");
        Cipher jdk = Cipher.getInstance("ChaCha20-Poly1305");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "ChaCha20"), new IvParameterSpec(nonce));
        // Unlike the AES-GCM transform, this doFinal output equals the whole JDK result, so the
        // tag is appended to the ciphertext.
        assertArrayEquals(jdk.doFinal(p), s.transform.doFinal(p, 0, 16));

        // iv is replaced by an 8-byte array because this cipher's block is 8 bytes; the same array
        // is reused for decryption.
        s.init("cast5", k, iv = new byte[8], true, 0, 0, "");
        c = s.transform.doFinal(p, 0, 16);
        s.init("CAST128", k, iv, false, 0, 0, "");
        assertArrayEquals(p, s.transform.doFinal(c, 0, c.length));

        s.init("arcfour", text("Key"), new byte[0], true, 0, 0, "");
        // With an empty IV, arcfour yields the same bytes as the Rc4Cipher test above.
        assertEquals("bbf316e8d940af0ad3", hex(s.transform.doFinal(text("Plaintext"), 0, 9)));
    }

    @Test
    void keyDeriverMatchesOpensslAndPbkdf2() throws Exception {
        KeyDeriver kd = new KeyDeriver();
        kd.setPassword("password");
        kd.setSalt(hex("0102030405060708"));
        byte[] key = new byte[32], iv = new byte[16];
        // deriveKeys fills the key and IV arrays to their full lengths, so the array sizes decide
        // how many bytes are derived.
        kd.deriveKeys(1, key, iv);
        assertEquals("E7B0971E52CA5CC8D0539FB3412F6316F7BA2E6EE293D9F3457B99436B51CE02", hex(key).toUpperCase());
        assertEquals("8D450E2ED75A84A923D4EAC9FE49226B", hex(iv).toUpperCase());
        kd.setDigestAlgorithm("SHA256");
        key = new byte[16];
        // Changing the digest and using a 16-byte key gives different key and IV bytes for the
        // same password and salt.
        kd.deriveKeys(1, key, iv);
        assertEquals("2435177F1410536BAAD2ACC155C0F947", hex(key).toUpperCase());
        assertEquals("83D58384573CB0F72157443606285D3F", hex(iv).toUpperCase());

        byte[] salt = hex("0102030405060708");
        // The 48-byte result starts with the same 16 bytes as the key derived with the default
        // digest above, though the bytes after that differ.
        assertEquals("E7B0971E52CA5CC8D0539FB3412F63167A2EAD8A770A732CF0C32CCA29C1489C757ABBBFA200ABD861C29C3CC87BF967",
                hex(KeyDeriver.derivePbkdf1(1, "MD5", "password", salt, 48, true)).toUpperCase());
        assertEquals("C4FD60E4DC81ED102916C5F689740BE2D1AC200842D2BF64",
                hex(KeyDeriver.derivePbkdf1(2, "MD5", "password", salt, 24, false)).toUpperCase());
        // An HMAC digest name selects the keyed variant, whose 20 bytes here are a single
        // HMAC-SHA1 block.
        assertEquals("0c60c80f961f0e71f3a9b524af6012062fe037a6",
                hex(KeyDeriver.derivePbkdf1(1, "HMAC-SHA1", "password", text("salt"), 20, false)));
        assertThrows(CryptoException.class, () -> KeyDeriver.derivePbkdf1(1, "NOHASH", "password", salt, 16, false));
        // No salt is set; the existing 16-byte key and IV arrays are reused, so the check compares
        // their 32 bytes joined.
        KeyDeriver noSalt = new KeyDeriver();
        noSalt.setDigestAlgorithm("HMAC-SHA256");
        noSalt.setPassword("secret");
        noSalt.deriveKeys(1000, key, iv);
        assertEquals("A7A912FA33E4AC22E09BE24C000C0E5E64587F5F06F783AE30E00CF9C9E88973", hex(key).toUpperCase() + hex(iv).toUpperCase());
    }

    @Test
    void digest224GivesStandardDigests() throws Exception {
        Digest224 d = new Digest224();
        assertEquals("d14a028c2a3a2bc9476102bb288234c415a2b01f828ea62ac5b3e42f", hex(d.digest()));
        d.update(text("ab"));
        // clone copies the running state after ab, so the copy and the original can be finished
        // separately with the same result.
        Digest224 copy = (Digest224) d.clone();
        copy.update(text("c"));
        assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", hex(copy.digest()));
        // digest(byte[]) adds the final bytes before finishing; the loop below expects fresh
        // results from d, so finishing must reset it to the empty state.
        assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", hex(d.digest(text("c"))));
        MessageDigest jdk = MessageDigest.getInstance("SHA-224");
        // Lengths 55, 56 and 64 sit at the 64-byte block edge, where the length field either fits
        // in the last block or forces one more; 1000 spans many blocks.
        for (int n : new int[] {55, 56, 64, 1000}) {
            byte[] in = new byte[n];
            Arrays.fill(in, (byte) 0xa5);
            assertArrayEquals(jdk.digest(in), d.digest(in), "length " + n);
        }
    }

    @Test
    void signedInfoClearRestoresDefaults() {
        SignedInfoBuilder b = new SignedInfoBuilder();
        b.references.add("ref");
        b.signatureMethod.setText("RSA-SHA256");
        b.signatureValue.value = new byte[] {1};
        // reset(true) restores the signature method to RSA-SHA1 but leaves the signature value
        // set.
        b.reset(true);
        assertNotNull(b.signatureValue.value);
        assertEquals("RSA-SHA1", b.signatureMethod.getText());
        // clear goes further: references are emptied, the canonical method returns to C14N and the
        // signature value becomes null.
        b.clear();
        assertTrue(b.references.isEmpty());
        assertEquals("C14N", b.canonicalMethod.getText());
        assertNull(b.signatureValue.value);
    }

    @Test
    void smimeLogForwardsPrefixedMessagesToItsLogger() {
        StringBuilder got = new StringBuilder();
        SmimeLogForwarder f = new SmimeLogForwarder((OutputLogger) (level, msg) -> got.append(level).append(msg));
        f.logMessage(2, "hi");
        f.logEvent("1", "2", "3", "4");
        f.logData("m", "1", "0", new byte[1]);
        // Only logMessage reaches the OutputLogger, as the level followed by the message with an
        // SMIME: prefix; logEvent and logData add nothing.
        assertEquals("2SMIME: hi", got.toString());
        // An InputLogger also receives the prefixed message.
        new SmimeLogForwarder((InputLogger) (level, msg) -> got.append(msg)).logMessage(1, "x");
        assertEquals("2SMIME: hiSMIME: x", got.toString());
    }

    /**
     * Decodes the hex into e, then encodes e into a fresh writer and returns the result as hex, so
     * equal input and output means nothing was lost.
     */
    private static String derRoundTrip(DerElement e, String in) {
        e.decode(hex(in));
        DerWriter out = new DerWriter();
        e.encode(out);
        return hex(out.toByteArray());
    }

    @Test
    void oaepParamsDecodeAndReencodeWithoutDefaults() throws Exception {
        String sha256 = "3040a00f300d06096086480165030402010500a11c301a06092a864886f70d010108300d06096086480165030402010500a20f300d06092a864886f70d0101090400";
        DigestInfoSequence seq = new DigestInfoSequence();
        // A full input re-encodes to identical bytes, and its OIDs land in the algorithm,
        // hash-parameter and label-source fields.
        assertEquals(sha256, derRoundTrip(seq, sha256));
        assertEquals("2.16.840.1.101.3.4.2.1", seq.algorithm.oid.value);
        assertEquals("2.16.840.1.101.3.4.2.1", seq.parameters.hashAlgorithm.oid.value);
        assertEquals("1.2.840.113549.1.1.9", seq.labelSource.oid.value);
        String sha1 = "3038a00b300906052b0e03021a0500a118301606092a864886f70d010108300906052b0e03021a0500a20f300d06092a864886f70d0101090400";
        // This input re-encodes to the same bytes that a fresh DigestInfoSequence writes below, so
        // fields holding default values are left out of the encoding.
        assertEquals("3011a20f300d06092a864886f70d0101090400", derRoundTrip(new DigestInfoSequence(), sha1));
        DerWriter out = new DerWriter();
        new DigestInfoSequence().encode(out);
        assertEquals("3011a20f300d06092a864886f70d0101090400", hex(out.toByteArray()));
        seq = new DigestInfoSequence();
        seq.algorithm.oid.value = "2.16.840.1.101.3.4.2.1";
        out = new DerWriter();
        seq.encode(out);
        java.security.AlgorithmParameters jdk = java.security.AlgorithmParameters.getInstance("OAEP");
        // With only the algorithm OID set, the encoding is accepted by the JDK's OAEP parameters,
        // which report SHA-256 as the digest.
        jdk.init(out.toByteArray());
        assertEquals("SHA-256", jdk.getParameterSpec(javax.crypto.spec.OAEPParameterSpec.class).getDigestAlgorithm());
    }

    @Test
    void bodyEncoderKeepsOptionalPartAndTrailingBytes() throws Exception {
        assertEquals("300702010030000400", derRoundTrip(new BodyEncoder(), "300702010030000400"));
        BodyEncoder withPart = new BodyEncoder();
        assertEquals("300902010030000400a000", derRoundTrip(withPart, "300902010030000400a000"));
        assertTrue(withPart.optionalPart.isPresent());
        BodyEncoder withRest = new BodyEncoder();
        // In the earlier case the trailing element becomes optionalPart; here it is not taken as
        // the optional part but kept as raw pendingBytes, and either way it is written back out.
        assertEquals("300b02010030000400a1020500", derRoundTrip(withRest, "300b02010030000400a1020500"));
        assertFalse(withRest.optionalPart.isPresent());
        assertEquals("a1020500", hex(withRest.pendingBytes));
        java.security.KeyPairGenerator gen = java.security.KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        String key = hex(gen.generateKeyPair().getPrivate().getEncoded());
        // A freshly generated RSA private key in encoded form also round-trips byte for byte.
        assertEquals(key, derRoundTrip(new BodyEncoder(), key));
        ChunkedLengthReader octets = new ChunkedLengthReader();
        // read starting at offset 0 reports 5, the whole input, and marks the element parsed.
        assertEquals(5, octets.read(hex("0403010203"), 0));
        assertTrue(octets.parsed);
    }

    @Test
    void engineWrappersApplyDefaultsAnswerConfigAndForwardEvents() {
        CipherWrapper cipher = new CipherWrapper();
        assertEquals("3DES", cipher.process("Algorithm"));
        assertEquals("", cipher.process("Padding=1"));
        // process answers a configuration name with its value; a Name=Value string sets it and
        // returns an empty string, so the later lookup returns 1.
        assertEquals("1", cipher.process("Padding"));
        assertEquals("true", new EncryptionHelper().process("UseHex"));
        assertEquals("false", new Hasher().hash("UseHmac"));
        // A null name is rejected with a ComponentRuntimeException whose cause is the
        // ComponentException.
        ComponentRuntimeException e = assertThrows(ComponentRuntimeException.class, () -> new Hasher().hash(null));
        assertInstanceOf(ComponentException.class, e.getCause());
        // Without a listener, an event such as onText is dropped without an error.
        new Hasher().onText("dropped");

        java.util.List<String> got = new java.util.ArrayList<>();
        // The handler records each listener call as its method name and arguments, so the list
        // shows exactly what each wrapper forwarded, in order.
        java.lang.reflect.InvocationHandler record = (proxy, method, args) -> got.add(method.getName() + Arrays.toString(args));
        ClassLoader loader = getClass().getClassLoader();
        new CipherWrapper((CipherListener) java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] {CipherListener.class}, record))
                .onProperty("k", "v");
        new EncryptionHelper((EncryptionListener) java.lang.reflect.Proxy.newProxyInstance(loader,
                new Class<?>[] {EncryptionListener.class}, record)).onLog(2, "m");
        new Hasher((HashListener) java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] {HashListener.class}, record))
                .onEvent(1, "e");
        assertEquals(Arrays.asList("onProperty[k, v]", "onLog[2, m]", "onEvent[1, e]"), got);
    }

    @Test
    void keyStoreFacadeNamesStoreTypesAndOpensAStore() throws Exception {
        KeyStoreFacade facade = new KeyStoreFacade();
        facade.setStoreType("pfxfile");
        // Store type names are matched regardless of case and stored as numeric codes, read back
        // as strings.
        assertEquals("2", facade.lookupString("StoreType"));
        facade.setStoreType("AUTO");
        assertEquals("99", facade.lookupString("StoreType"));
        // A null or unknown name raises ComponentRuntimeException, with the message on its cause.
        ComponentRuntimeException e = assertThrows(ComponentRuntimeException.class, () -> facade.setStoreType(null));
        assertEquals("The Enum string value can't be null.", e.getCause().getMessage());
        e = assertThrows(ComponentRuntimeException.class, () -> facade.setStoreType("x"));
        assertEquals("The Enum string value 'x' is invalid.", e.getCause().getMessage());

        java.security.KeyPairGenerator gen = java.security.KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        java.security.KeyPair pair = gen.generateKeyPair();
        org.bouncycastle.asn1.x500.X500Name name = new org.bouncycastle.asn1.x500.X500Name("CN=t");
        java.util.Date now = new java.util.Date();
        // A self-signed certificate valid from now to now, built with Bouncy Castle, is enough for
        // the store to hold the key entry.
        java.security.cert.X509Certificate cert = new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(
                new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(name, java.math.BigInteger.ONE, now, now, name, pair.getPublic())
                        .build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty in-memory store; KeyStore throws on setKeyEntry
        // before any load.
        store.load(null, null);
        store.setKeyEntry("t", pair.getPrivate(), "secret".toCharArray(), new java.security.cert.Certificate[] {cert});
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        store.store(bytes, "secret".toCharArray());

        // The store bytes are opened with the password and the certificate is picked by its
        // subject; the output is that certificate's encoding.
        facade.startWithBytes(3, bytes.toByteArray(), "secret", "CN=t");
        assertArrayEquals(cert.getEncoded(), facade.getOutput());
        // reset clears the output to an empty array, and bytes that are not a valid store make
        // startWithBytes throw.
        facade.reset();
        assertEquals(0, facade.getOutput().length);
        assertThrows(ComponentRuntimeException.class, () -> facade.startWithBytes(3, new byte[] {1}, "secret", "CN=t"));

        java.util.List<String> got = new java.util.ArrayList<>();
        KeyStoreFacade listened = new KeyStoreFacade(new StatusListener() {
            public void onProgress(long bytes, int percent) { got.add(bytes + "/" + percent); }
            public void onMessage(int code, String message) { got.add(code + " " + message); }
        });
        // onStatus reaches the listener's onMessage and onProgress is passed on as is, in call
        // order.
        listened.onStatus(1, "opened");
        listened.onProgress(10L, 50);
        assertEquals(Arrays.asList("1 opened", "10/50"), got);
    }
}
