/*
 * Tests the byte-level pieces: streams, windows, heap lists, cipher state, DER and Deflate64
 * encoders and a decoding output stream. Where an independent implementation exists, output is
 * checked against it: Bouncy Castle parses the DER and builds the CMS input, Commons Compress
 * inflates Deflate64, and the JDK's Cipher gives the expected AES blocks. The DER sequence is also
 * read back by its own reader. Each test builds its own objects, and the private helpers only
 * convert between bytes, strings and encoded forms.
 */
package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Random;
import java.util.zip.Deflater;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.BEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.CompressedData;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.apache.commons.compress.compressors.deflate64.Deflate64CompressorInputStream;
import org.junit.jupiter.api.Test;

class CodecTest {
    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Drains the window with one read into a 64-byte buffer; every window read here holds at most
     * 22 bytes, so one call returns all of it.
     */
    private static String read(ByteWindow w) {
        byte[] buf = new byte[64];
        return new String(buf, 0, w.read(buf, 0, buf.length), StandardCharsets.US_ASCII);
    }

    @Test
    void growableByteInputStreamReadsWhatIsAppendedLater() throws IOException {
        GrowableByteInputStream in = new GrowableByteInputStream(new byte[0]);
        in.append("abc".getBytes(StandardCharsets.US_ASCII), 0, 3);
        byte[] buf = new byte[10];
        assertEquals(97, in.read());
        // Only b and c are left, so a request for ten bytes returns two.
        assertEquals(2, in.read(buf, 0, 10));
        assertEquals('c', buf[1]);
        // -1 means nothing is buffered right now, not that the stream is over: the appends below
        // make later reads succeed again.
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buf, 0, 3));
        in.append("de".getBytes(StandardCharsets.US_ASCII), 0, 2);
        assertEquals(100, in.read());
        // The e left from the earlier append stays ahead of the new bytes, so the next read
        // returns efg.
        in.append("fg".getBytes(StandardCharsets.US_ASCII), 0, 2);
        assertEquals(3, in.read(buf, 0, 10));
        assertEquals("efg", new String(buf, 0, 3, StandardCharsets.US_ASCII));
    }

    @Test
    void byteWindowCopiesMatchesWithinItsLimit() {
        ByteWindow w = new ByteWindow();
        w.setLimit(100);
        assertTrue(w.tryWrite(ascii("abc"), 0, 3));
        // tryCopyMatch takes a distance back and a length; copying 6 bytes from 3 back overlaps
        // its own output and repeats abc twice, giving abcabcabc.
        assertTrue(w.tryCopyMatch(3, 6));
        // Distance 4 from the end of those 9 bytes lands on index 5, a c, so one more c makes 10
        // bytes.
        assertTrue(w.tryCopyMatch(4, 1));
        assertEquals(10, w.available());
        assertEquals("abcabcabcc", read(w));

        ByteWindow small = new ByteWindow();
        small.setLimit(5);
        // Six bytes exceed the limit of 5, so the write is refused whole; the final aaaaa shows
        // none of abcdef was kept.
        assertFalse(small.tryWrite(ascii("abcdef"), 0, 6));
        assertTrue(small.tryWrite(ascii("a"), 0, 1));
        // Distance 2 reaches past the single byte held, so the copy fails.
        assertFalse(small.tryCopyMatch(2, 1));
        assertTrue(small.tryCopyMatch(1, 4));
        // The window is at its limit of 5, so even a one-byte copy is refused.
        assertFalse(small.tryCopyMatch(1, 1));
        assertEquals("aaaaa", read(small));

        ByteWindow fast = new ByteWindow();
        fast.setLimit(100);
        fast.tryWrite(ascii("0123456789"), 0, 10);
        // Length 12 exceeds distance 10, so the last two bytes come from bytes this same copy has
        // just written, ending in 01.
        assertTrue(fast.tryCopyMatch(10, 12));
        assertEquals("0123456789012345678901", read(fast));
    }

    @Test
    void heapNodeKeepsACountedListInTheHeap() {
        MemoryHeap heap = new MemoryHeap(64);
        HeapNode head = new HeapNode(heap, 4);
        // linkEntry puts each new entry at the head, so after linking 16 then 28 the head points
        // at 28 and its count is 2.
        head.linkEntry(new MemoryPointer(heap, 16), 7);
        head.linkEntry(new MemoryPointer(heap, 28), 9);
        assertEquals(2, head.getValue());
        assertEquals(28, head.getNext().address);
        MemoryCursor first = new MemoryCursor(heap, 28);
        assertEquals(9, first.getValue2());
        assertEquals(4294967295L, first.getValue());
        // pop takes from the head, returning 28 then 16 and lowering the count each time, so the
        // list is last in, first out.
        assertEquals(28, head.pop().address);
        assertEquals(1, head.getValue());
        assertEquals(16, head.getNext().address);
        assertEquals(16, head.pop().address);
        assertEquals(0, head.getValue());
        assertFalse(head.hasNext());
    }

    @Test
    void unsafeMemoryAccessorPutsLittleEndianIntegers() {
        byte[] b = new byte[8];
        UnsafeMemoryAccessor m = new UnsafeMemoryAccessor();
        // putLong writes the low 4 bytes of the value from offset 2, least significant first,
        // leaving the other four bytes zero; getLong reads that range back.
        m.putLong(0x01020304L, b, 2, 4);
        assertArrayEquals(new byte[] {0, 0, 4, 3, 2, 1, 0, 0}, b);
        assertEquals(0x01020304L, m.getLong(b, 2, 4));
    }

    @Test
    void archiveEntryWritesAndNormalizesTheTarMode() {
        ArchiveEntry e = new ArchiveEntry();
        // The mode field is seven ASCII octal digits and a NUL; a new entry starts at 644 and
        // normalizeMode rewrites it to 755.
        assertEquals("0000644\0", new String(e.modeBytes, StandardCharsets.US_ASCII));
        e.normalizeMode();
        assertEquals("0000755\0", new String(e.modeBytes, StandardCharsets.US_ASCII));
    }

    @Test
    void cellGridKeepsOneSlotPerTypeCodeAndPage() {
        CellGrid grid = new CellGrid(3);
        CellValue v = new CellValue();
        // The first index picks one of the 3 pages and the second is a java.sql.Types code;
        // Types.DECIMAL is 3, so getCell(2, 3) finds the same slot.
        grid.setCell(2, Types.DECIMAL, v);
        assertSame(v, grid.getCell(2, 3));
        assertNull(grid.getCell(2, Types.BINARY));
        // Page 3 is past pages 0 to 2, so the lookup throws rather than returning null.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> grid.getCell(3, 4));
    }

    @Test
    void blockStateEncryptsThroughItsCipher() throws Exception {
        HexFormat hex = HexFormat.of();
        BlockState state = new BlockState();
        state.setCipher(BlockCipher.create(0, true));
        byte[] k2 = new byte[16], iv = hex.parseHex("000102030405060708090a0b0c0d0e0f"), data = new byte[32];
        state.initCipher(hex.parseHex("2b7e151628aed2a6abf7158809cf4f3c"), iv);
        state.update(hex.parseHex("6bc1bee22e409f96e93d7e117393172a"));
        assertEquals("7649abac8119b246cee98e9b12e9197d", hex.formatHex(state.getOutput()));
        Cipher jdk = Cipher.getInstance("AES/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k2, "AES"), new IvParameterSpec(iv));
        byte[] expected = jdk.doFinal(data);
        // After setKey, the output matches a fresh JDK CBC encryption with the same IV, so a new
        // key restarts the chain from the IV instead of continuing from the last ciphertext block.
        state.setKey(k2);
        state.update(data);
        assertArrayEquals(expected, state.getOutput());
        BlockCipher initialised = BlockCipher.create(0, true);
        initialised.init(k2, iv);
        // A cipher passed in already initialised with that key and IV yields the same two blocks.
        state.setCipher(initialised);
        state.update(data);
        assertArrayEquals(expected, state.getOutput());
    }

    /**
     * Feeds each part through its own write call before finish, so a test can make the encoder
     * carry state across writes.
     */
    private static byte[] deflate64(byte[]... parts) {
        DeflateEncoder enc = new DeflateEncoder();
        for (byte[] part : parts)
            enc.write(part, 0, part.length);
        return enc.finish();
    }

    private static byte[] inflate64(byte[] data) throws IOException {
        try (Deflate64CompressorInputStream in = new Deflate64CompressorInputStream(new java.io.ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    @Test
    void deflateEncoderOutputInflatesAsDeflate64() throws IOException {
        byte[] hello = ascii("hello hello hello hello");
        byte[] packed = deflate64(hello);
        assertTrue(packed.length < hello.length);
        assertArrayEquals(hello, inflate64(packed));
        // a 40000-byte repeat needs Deflate64's long length code and a distance code past 32 KiB
        byte[] block = new byte[40000];
        new Random(1).nextBytes(block);
        byte[] twice = new byte[80000];
        System.arraycopy(block, 0, twice, 0, 40000);
        System.arraycopy(block, 0, twice, 40000, 40000);
        // Splitting at 50000 puts the second copy, which starts at 40000, across both writes, so
        // the match must run over a write boundary.
        packed = deflate64(java.util.Arrays.copyOf(twice, 50000), java.util.Arrays.copyOfRange(twice, 50000, 80000));
        // Random bytes hardly compress, so staying under 45000 for 80000 bytes shows the second
        // 40000 were encoded as matches, not literals.
        assertTrue(packed.length < 45000);
        assertArrayEquals(twice, inflate64(packed));
        // With no writes at all, finish still yields a stream that inflates to zero bytes.
        assertArrayEquals(new byte[0], inflate64(deflate64()));
    }

    @Test
    void codecWrapperAnswersConfigAndForwardsEvents() {
        CodecWrapper plain = new CodecWrapper();
        // Without a listener the wrapper answers configuration strings: a bare name returns the
        // current value, and name=value sets it and returns an empty string, as Path shows.
        assertEquals("0", plain.transform("Format"));
        assertEquals("", plain.transform("Path=/tmp/x"));
        assertEquals("/tmp/x", plain.transform("Path"));
        // An unknown name surfaces as a runtime exception whose cause is a ComponentException.
        ComponentRuntimeException e = assertThrows(ComponentRuntimeException.class, () -> plain.transform("Bogus"));
        assertInstanceOf(ComponentException.class, e.getCause());
        boolean[] cancel = {false};
        plain.onRowCount(50, cancel);
        assertFalse(cancel[0]);

        StringBuilder got = new StringBuilder();
        CodecWrapper wrapper = new CodecWrapper(new StreamEventListener() {
            public void onFlags(int flg, boolean[] buff) { buff[0] = true; }
            public void onCode(int lang) { got.append("code").append(lang); }
            public void onEntry(String path, int offset, int length, String nm, boolean[] buff) { got.append(path); }
            public void onNames(String[] items, boolean[] result) { got.append(items.length); }
            public void onData(byte[] data, String encoding, long version, int flags) { got.append(encoding); }
        });
        // Each wrapper event reaches the listener under another name: onRowCount as onFlags, onRow
        // as onCode, onCell as onEntry, onColumns as onNames and onData as onData. The text
        // code3p2d and the set cancel flag show each call got its arguments.
        wrapper.onRowCount(50, cancel);
        wrapper.onRow(3);
        wrapper.onCell("p", 1, 2, "f", cancel);
        wrapper.onColumns(new String[2], cancel);
        wrapper.onData(new byte[1], "d", 0, 1);
        assertTrue(cancel[0]);
        assertEquals("code3p2d", got.toString());
    }

    private static byte[] der(DerElement e) {
        DerWriter out = new DerWriter();
        e.encode(out);
        return out.toByteArray();
    }

    @Test
    void sequenceCodecWritesAndResumesReadingItsParts() {
        byte[] bytes = der(new SequenceCodec());
        ASN1Sequence seq = ASN1Sequence.getInstance(bytes);
        // The default codec encodes five elements, with version 1 first and the fourth carrying
        // context tag [0].
        assertEquals(BigInteger.ONE, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue());
        assertEquals(0, ASN1TaggedObject.getInstance(seq.getObjectAt(3)).getTagNo());
        assertEquals(5, seq.size());

        SequenceCodec read = new SequenceCodec();
        // Six bytes are too few for the whole sequence: read returns how many it used and leaves
        // parsed false.
        int used = read.read(java.util.Arrays.copyOf(bytes, 6), 0);
        assertFalse(read.parsed);
        // Reading resumes with the bytes after those already used; the second call consumes all
        // the rest and completes the parse.
        byte[] rest = java.util.Arrays.copyOfRange(bytes, used, bytes.length);
        assertEquals(rest.length, read.read(rest, 0));
        assertTrue(read.parsed);
        assertEquals(1, read.versionField.value);
        assertTrue(read.flagAField.isPresent());
        assertFalse(read.flagBField.isPresent());
        // Re-encoding the decoded codec reproduces the original bytes exactly.
        assertArrayEquals(bytes, der(read));

        SequenceCodec withB = new SequenceCodec();
        withB.flagBField.setPresent(true);
        SequenceCodec readB = new SequenceCodec();
        readB.decode(der(withB));
        assertTrue(readB.flagBField.isPresent());

        byte[] content = {4, 0};
        // InputStream.read(byte[], int, int) fits ByteSource, so the stream's two bytes become the
        // value field's content when the codec is encoded.
        ByteSource source = new java.io.ByteArrayInputStream(content)::read;
        // Bytes 7 to 10 of the encoding are that field: tag 30, length 2 and the source's 04 00.
        assertEquals("30020400", HexFormat.of().formatHex(der(new SequenceCodec(source)), 7, 11));
    }

    /**
     * Wraps zlib bytes as CMS CompressedData inside a ContentInfo, encoded as BER or DER; a null
     * body leaves the inner ContentInfo without content.
     */
    private static byte[] compressedData(byte[] zlib, String encoding) throws IOException {
        AlgorithmIdentifier zlibAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.8"));
        ContentInfo content = new ContentInfo(CMSObjectIdentifiers.data, zlib == null ? null : new BEROctetString(zlib));
        return new ContentInfo(CMSObjectIdentifiers.compressedData, new CompressedData(zlibAlgorithm, content)).getEncoded(encoding);
    }

    private static int decodeError(Runnable r) {
        return assertThrows(ComponentRuntimeException.class, r::run).getCode();
    }

    @Test
    void decodingOutputStreamInflatesACompressedBody() throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(ascii("hello world"));
        deflater.finish();
        byte[] zlib = new byte[100];
        zlib = java.util.Arrays.copyOf(zlib, deflater.deflate(zlib));
        byte[] body = Base64.getMimeEncoder().encode(compressedData(zlib, "BER"));
        StringBuilder got = new StringBuilder();
        OutputTarget target = new OutputTarget() {
            public void writeData(byte[] data, int off, int len, boolean finish) {
                got.append(new String(data, off, len, StandardCharsets.US_ASCII)).append(finish);
            }
            public void writeDataAlternate(byte[] data, int off, int len, boolean finish) {
                got.append("alt");
            }
        };
        DecodingOutputStream out = new DecodingOutputStream(target, "Content-Transfer-Encoding: base64", false);
        // Feeding the body in two chunks delivers nothing yet; all output waits for finish.
        out.processChunk(body, 0, 10);
        out.processChunk(body, 10, body.length - 10);
        assertEquals("", got.toString());
        out.finish();
        // finish writes the whole text in one writeData call with finish true, and
        // writeDataAlternate is never used.
        assertEquals("hello worldtrue", got.toString());

        got.setLength(0);
        byte[] mime = ascii("--b\r\nContent-Transfer-Encoding: base64\r\n\r\n" + new String(body, StandardCharsets.US_ASCII) + "\r\n--b--\r\n");
        DecodingOutputStream part = new DecodingOutputStream(target, "", false);
        // Here the header arrives inside a MIME part after the --b boundary, and the split at 30
        // falls inside the Content-Transfer-Encoding line, which must still be recognised.
        part.processChunk(mime, 0, 30);
        part.processChunk(mime, 30, mime.length - 30);
        part.finish();
        assertEquals("hello worldtrue", got.toString());

        DecodingOutputStream half = new DecodingOutputStream(target, "content-transfer-encoding: base64", false);
        half.processChunk(body, 0, body.length / 2);
        // A lower-case header name is accepted; half a body fails only at finish, with code 447.
        assertEquals(447, decodeError(half::finish));
        byte[] bad = new byte[70000];
        java.util.Arrays.fill(bad, (byte) -1);
        byte[] corrupt = compressedData(bad, "DER");
        // With an empty header the DER bytes are passed unencoded, and 70000 bytes of 0xFF as the
        // zlib body make processChunk itself fail with code 10501.
        assertEquals(10501, decodeError(() -> new DecodingOutputStream(target, "", false).processChunk(corrupt, 0, corrupt.length)));
        byte[] empty = compressedData(null, "DER");
        // A CompressedData with no body fails from processChunk with the same 447 a truncated body
        // gives at finish.
        assertEquals(447, decodeError(() -> new DecodingOutputStream(target, "", false).processChunk(empty, 0, empty.length)));
    }
}
