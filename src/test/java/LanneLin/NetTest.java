/*
 * JUnit 5 tests that drive the package's file, stream, parsing, option and protocol helpers
 * through their public calls and check the results. Most helpers run against in-memory streams,
 * and each test gets its own temporary directory. The TLS, HTTP and SSH tests start real loopback
 * peers: an SSLServerSocket thread, the JDK HttpServer and Apache SSHD, or the package's own
 * SshServerSession. Shared helper methods build those peers and record what reaches them into
 * lists, which each test then compares with the expected calls, bytes or messages. Each network
 * test stops its peers in a finally block, so a failed assertion does not leave them running.
 */
package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The class-level timeout applies to every test method, so a socket or pty that never answers
 * fails that test after 60 seconds instead of hanging the run.
 */
@Timeout(60)
class NetTest {
    /**
     * JUnit injects a new empty directory for each test method, so the files one test writes never
     * reach another test.
     */
    @TempDir
    Path dir;

    /**
     * Checks that one stream can overwrite in place, truncate or keep existing content depending
     * on its append flag, and refuse writes once closed.
     */
    @Test
    void randomAccessFileOutputStreamOverwritesAppendsAndCloses() throws IOException {
        String name = dir.resolve("f.bin").toString();
        RandomAccessFileOutputStream out = new RandomAccessFileOutputStream(name, false);
        out.write("abcdef".getBytes(StandardCharsets.US_ASCII));
        out.seek(2);
        out.write("XY".getBytes(StandardCharsets.US_ASCII));
        // Only the low eight bits of the int are written, so 0x1FF stores 0xFF at offset 4 over
        // the 'e'. The file becomes a, b, X, Y, 0xFF, f, and its length stays 6.
        out.write(0x1FF);
        out.close();
        assertArrayEquals(new byte[]{0x61, 0x62, 0x58, 0x59, (byte) 0xFF, 0x66}, Files.readAllBytes(Path.of(name)));

        // With append set to true the six existing bytes are kept and writing starts at the end,
        // so one more byte makes the length 7.
        RandomAccessFileOutputStream appender = new RandomAccessFileOutputStream(name, true);
        appender.write('Z');
        assertEquals(7, appender.length());
        appender.close();
        // The stream was closed just above, so this write must fail with the stream's own message
        // rather than writing anything.
        IOException e = assertThrows(IOException.class, () -> appender.write(1));
        assertEquals("The file is closed.", e.getMessage());

        // Opening with append set to false truncates the file as soon as it is constructed, which
        // is why the length is already zero before any write.
        RandomAccessFileOutputStream fresh = new RandomAccessFileOutputStream(name, false);
        assertEquals(0, new File(name).length());
        // A write after seeking past the end extends the file, so a single byte at offset 10 gives
        // a length of 11.
        fresh.seek(10);
        fresh.write(1);
        assertEquals(11, fresh.length());
        fresh.close();
    }

    /**
     * Builds a root with two .txt files of different letter case, one empty, and a subdirectory.
     * Relative names in the calls below resolve against that root.
     */
    @Test
    void localFileServiceListsOpensAndResolvesUnderTheRoot() throws Exception {
        Files.write(dir.resolve("a.txt"), "12345".getBytes(StandardCharsets.US_ASCII));
        Files.write(dir.resolve("B.txt"), new byte[0]);
        Files.createDirectory(dir.resolve("sub"));
        String d = dir.toString();
        LocalFileService fs = new LocalFileService(new ResourceRoot(d));

        // B.txt sorts before a.txt because uppercase 'B' (0x42) comes before lowercase 'a' (0x61).
        // Entries also carry a canonical path, a size and a zone-less timestamp to the second.
        FileEntry[] files = fs.list(d, "*.txt", "file");
        assertEquals(2, files.length);
        assertEquals("B.txt", files[0].name);
        assertEquals("a.txt", files[1].name);
        assertEquals("file", files[1].type);
        assertEquals(5, files[1].size);
        assertEquals(new File(d, "a.txt").getCanonicalPath(), files[1].path);
        assertTrue(files[1].modifiedText.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"), files[1].modifiedText);
        // With type "dir" and an empty pattern, only the subdirectory is returned and both files
        // are left out.
        FileEntry[] dirs = fs.list(d, "", "dir");
        assertEquals(1, dirs.length);
        assertEquals("sub", dirs[0].name);
        assertEquals("dir", dirs[0].type);
        // An unrecognised type gives null, not an empty array, so callers must check for null.
        assertNull(fs.list(d, "x", "bogus"));

        assertEquals("dir", fs.getType(d + "/sub", null));
        assertEquals("unknown", fs.getType(d + "/missing", null));
        // A bare name such as a.txt is resolved under the root, while a path that does not exist
        // reports "unknown" instead of throwing.
        assertEquals("file", fs.getType("a.txt", null));
        assertTrue(fs.exists(d, "a.txt"));
        assertFalse(fs.exists(d, "missing.txt"));
        // getLastModified throws on a missing file, unlike getType, and the error carries a code
        // naming the service.
        ApiException e = assertThrows(ApiException.class, () -> fs.getLastModified(d + "/missing"));
        assertEquals("file:FileService", e.getCode());
        assertEquals("The specified file does not exist.", e.getMessage());

        // With an empty mode, a missing parent directory makes the open fail. Mode "f" creates the
        // missing n and d directories, and mode "+" then appends to the same file through its
        // relative name, so the read returns "ab".
        assertThrows(IOException.class, () -> fs.openOutput(d + "/m/x.txt", "", false));
        try (OutputStream out = fs.openOutput(d + "/n/d/x.txt", "f", false)) {
            out.write('a');
        }
        try (OutputStream out = fs.openOutput("n/d/x.txt", "+", false)) {
            out.write('b');
        }
        try (InputStream in = fs.openInput("n/d/x.txt", "", false)) {
            assertEquals("ab", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }

    /**
     * Covers writing to a named file in a directory, refusing to overwrite when overwrite is
     * false, and writing to a caller-supplied stream.
     */
    @Test
    void localFileStreamWritesCountsAndKeepsTheGatewayOpen() throws Exception {
        LocalFileStream s = new LocalFileStream(0);
        s.fileName = "out.bin";
        s.open(dir.toString(), null, false);
        s.write("hello".getBytes(StandardCharsets.US_ASCII));
        // The byte count survives close, so after the five bytes of "hello" getBytesTransferred
        // still returns 5.
        s.close(false);
        assertEquals("hello", Files.readString(dir.resolve("out.bin")));
        assertEquals(5, s.getBytesTransferred());

        LocalFileStream again = new LocalFileStream(0);
        again.fileName = "out.bin";
        // out.bin now exists and overwrite is false, so open fails with code 613 before any byte
        // is written.
        ApiException e = assertThrows(ApiException.class, () -> again.open(dir.toString(), null, false));
        assertEquals("613", e.getCode());
        assertEquals("LocalFile exists and Overwrite is set to False.", e.getMessage());

        boolean[] closed = {false};
        OutputStream gateway = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // With no directory and a gateway stream, output goes to the gateway. close(false) leaves
        // the gateway open for its owner, and only close(true) closes it.
        LocalFileStream g = new LocalFileStream(0);
        g.open(null, gateway, false);
        g.close(false);
        assertFalse(closed[0]);
        g.close(true);
        assertTrue(closed[0]);
    }

    /**
     * The adapter forwards entries to the lambda only while it holds an open session, with names
     * made relative to the session root.
     */
    @Test
    void sessionListenerRelaysEntriesUnderTheSessionRoot() {
        List<String> got = new ArrayList<>();
        // Each forwarded call becomes name|isDir|size|details|extra, so the expected list shows
        // what the adapter derived from each raw call.
        HandlerAdapter h = new HandlerAdapter((name, isDir, size, details, extra) -> got.add(name + "|" + isDir + "|" + size + "|" + details + "|" + extra));
        assertFalse(h.isActive());
        boolean[] closed = {false};
        h.setSession(new Session<>() {
            public boolean isClosed() {
                return closed[0];
            }

            public String getRootPath() {
                return "/home/";
            }
        });
        assertTrue(h.isActive());
        // The entry under /home/ is passed on as "docs", a directory of size 42 with details
        // "123".
        h.onEntry("docs", "/home/docs/", "123", 42L, "", "", "", "", "", true, false);
        // The entry equal to the session root itself produces nothing, which is why the expected
        // list has no "home" item.
        h.onEntry("home", "/home/", "0", 0L, "", "", "", "", "", true, false);
        // A path outside the root keeps its full path as the name, and it arrives as a
        // non-directory even though the same boolean arguments as the docs entry were passed.
        h.onEntry("passwd", "/etc/passwd", "7", 1L, "", "", "", "", "", true, false);
        // The relayed name "sub" comes from the path, not from the first argument "s". onFileFound
        // relays its second argument as the details, with size 0.
        h.onFolder("s", "/home/sub/");
        h.onFileFound("a.txt", "2024-05-01", "o", "g");
        assertEquals(List.of("docs|true|42|123|", "/etc/passwd|false|1|7|", "sub|true|0||", "a.txt|false|0|2024-05-01|"), got);
        // Marking the session closed makes isActive false without detaching the session.
        closed[0] = true;
        assertFalse(h.isActive());
    }

    /**
     * Progress is mapped from bytes read onto the range 10 to 60: each 100-byte block is a tenth
     * of 1000, so it adds 5. The reports are 15, 20 and so on up to 60.
     */
    @Test
    void progressInputStreamReportsOverItsRange() throws IOException {
        List<Integer> seen = new ArrayList<>();
        byte[] block = new byte[100];
        ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[1000]), 1000, 10, 60, seen::add, new Object());
        while (in.read(block) > 0) {
        }
        assertEquals(List.of(15, 20, 25, 30, 35, 40, 45, 50, 55, 60), seen);

        seen.clear();
        // When the start and end of the range are both 30, progress never changes, so nothing is
        // reported.
        new ProgressInputStream(new ByteArrayInputStream(new byte[1000]), 1000, 30, 30, seen::add, new Object()).readAllBytes();
        assertEquals(List.of(), seen);
        // The same stream built with a null last argument fails with NullPointerException on its
        // first read.
        ProgressInputStream unlocked = new ProgressInputStream(new ByteArrayInputStream(new byte[1000]), 1000, 10, 60, seen::add, null);
        assertThrows(NullPointerException.class, () -> unlocked.read(block));
    }

    /**
     * Writes go both to the sink and to the cache file, and a failing cache write is either logged
     * or thrown depending on tolerateErrors.
     */
    @Test
    void cacheTeeCopiesWritesAndToleratesCacheErrors() throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        Path cache = dir.resolve("cache");
        List<String> logged = new ArrayList<>();
        CacheContext context = new CacheContext();
        context.logger = (message, error) -> logged.add(message);
        CacheTeeOutputStream tee = new CacheTeeOutputStream(sink, new CacheOutputStream(cache.toFile()), context);
        tee.write("ab".getBytes(StandardCharsets.US_ASCII));
        tee.write('c');
        tee.flush();
        // After flush, the cache file holds the same three bytes as the sink.
        assertEquals("abc", Files.readString(cache));

        tee.getCacheStream().close();
        // The cache stream was closed behind the tee's back. The write still reaches the sink, and
        // with errors tolerated the failure is only logged, once.
        tee.write('d');
        assertEquals(List.of("Could not write to cache stream."), logged);
        tee.tolerateErrors = false;
        // With tolerateErrors off, the cache failure is thrown. The final sink content "abcdef"
        // shows that 'e' still reached the sink before the exception.
        assertThrows(IOException.class, () -> tee.write('e'));
        // closeCacheStream drops the cache stream, so 'f' goes only to the sink and the cache file
        // stays at "abc".
        tee.closeCacheStream();
        assertNull(tee.getCacheStream());
        tee.write('f');
        assertEquals("abcdef", sink.toString(StandardCharsets.US_ASCII));
        assertEquals("abc", Files.readString(cache));
    }

    @Test
    void cacheFlushTaskFlushesOnTheTimerUntilItStops() throws InterruptedException {
        CountDownLatch flushes = new CountDownLatch(3);
        CancellableTimer timer = new CancellableTimer();
        // The task runs at once and then every 20 ms. The latch needs three calls of the flush
        // action before await returns within five seconds.
        timer.schedule(new CacheFlushTask(flushes::countDown), 0, 20);
        assertTrue(flushes.await(5, TimeUnit.SECONDS));
        timer.stop();
        // Once stopped, the timer refuses any new schedule with IllegalStateException.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> timer.schedule(new CacheFlushTask(flushes::countDown), 0, 20));
        assertEquals("Timer already cancelled.", e.getMessage());
    }

    @Test
    void addressListParserSplitsNamesQuotesAndSeparators() {
        // Each pair is label|address. A quoted or bare display name before <...> becomes the
        // label, and a bare address has an empty label.
        assertEquals(List.of("Ann|a@x", "|b@y"), parse("\"Ann\" <a@x>, b@y"));
        // Empty items between separators are skipped, and both commas and semicolons separate
        // addresses.
        assertEquals(List.of("|a", "|b"), parse("a,,b"));
        assertEquals(List.of("|x", "|y"), parse("x; y"));
        // A comma inside quotes stays part of the label and does not split the list.
        assertEquals(List.of("Doe, John|j@d.com", "|k@l"), parse("\"Doe, John\" <j@d.com>; k@l"));
        assertEquals(List.of("Bob Smith|bob@s.com"), parse("Bob Smith <bob@s.com>"));
        assertEquals(List.of(), parse("  "));

        Vector<MailAddress> addresses = new Vector<>();
        addresses.add(new MailAddress("", "old@x", "", 1));
        addresses.add(new MailAddress("", "cc@x", "", 2));
        // Only the addresses whose last constructor argument is 1 are replaced by the parsed list,
        // so the entry with 2 is kept.
        AddressListParser.replaceAddresses(addresses, "\"Ann\" <a@x>, b@y", 1);
        // joinValues joins the addresses of one group with ", " and returns an empty string for a
        // group with no members.
        assertEquals("a@x, b@y", AddressListParser.joinValues(addresses, 1));
        assertEquals("cc@x", AddressListParser.joinValues(addresses, 2));
        assertEquals("", AddressListParser.joinValues(addresses, 3));
    }

    /**
     * Drains the parser, pairing each token with its label; the label is empty when an address has
     * no display name.
     */
    private static List<String> parse(String list) {
        List<String> out = new ArrayList<>();
        AddressListParser parser = new AddressListParser(list);
        while (parser.nextToken()) {
            out.add(parser.getLabel() + "|" + parser.getToken());
        }
        return out;
    }

    /**
     * Checks that the counter holder resets, the options clone matches field by field, and the
     * switching stream reads from the selected source and closes by its flag.
     */
    @Test
    void holdersResetCopyAndCloseByTheirRules() throws Exception {
        Counters counters = new Counters();
        counters.requestCounts.count = 3;
        counters.byteCounts.count = 9;
        counters.queueCounts.count = 4;
        counters.dirty = true;
        // reset zeroes all three counts and also clears the dirty flag.
        counters.reset();
        assertEquals(0, counters.requestCounts.count);
        assertEquals(0, counters.byteCounts.count);
        assertEquals(0, counters.queueCounts.count);
        assertFalse(counters.dirty);

        ClientOptions options = new ClientOptions();
        assertTrue(options.hasFlag(5));
        assertFalse(options.hasFlag(4));
        assertTrue(options.hasFeature(8));
        // Sets every public field to a value other than its default before cloning, so a field the
        // clone missed would fail the comparison. The else branch assigns a String array, so a
        // public field of any other type would make set throw.
        for (Field f : ClientOptions.class.getFields()) {
            Class<?> t = f.getType();
            f.set(options, t == int.class ? 7 : t == boolean.class ? !f.getBoolean(options) : t == String.class ? "v" : new String[]{"h"});
        }
        Object copy = options.clone();
        for (Field f : ClientOptions.class.getFields()) {
            assertEquals(f.get(options), f.get(copy), f.getName());
        }

        boolean[] closed = {false};
        InputStream source = new ByteArrayInputStream(new byte[0]) {
            public void close() {
                closed[0] = true;
            }
        };
        // The stream starts on the first alternative, so the first read returns 1. After
        // setSelector(3) reads come from the second alternative and return 2.
        SwitchingInputStream in = new SwitchingInputStream(source, new ByteArrayInputStream(new byte[]{1}), new ByteArrayInputStream(new byte[]{2}), true);
        assertEquals(1, in.read());
        in.setSelector(3);
        assertEquals(2, in.read());
        // With the last flag false, close leaves the shared source open; the first stream was
        // built with true, so closing it closes the source.
        new SwitchingInputStream(source, null, null, false).close();
        assertFalse(closed[0]);
        in.close();
        assertTrue(closed[0]);
    }

    /**
     * The payload is the type byte 0x1A followed by the eight challenge bytes, and toString prints
     * them as hex.
     */
    @Test
    void pathChallengeFrameWritesReadsAndPrintsItsData() {
        PathChallengeFrame frame = new PathChallengeFrame();
        frame.challengeData = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        ByteBuffer buffer = ByteBuffer.allocate(16);
        frame.writePayload(new PacketBuffer(buffer));
        assertArrayEquals(new byte[]{0x1A, 1, 2, 3, 4, 5, 6, 7, 8}, Arrays.copyOf(buffer.array(), buffer.position()));
        assertEquals("PATH_CHALLENGE: (Data: 0102030405060708)", frame.toString());

        // flip switches the buffer to reading, and get() skips the type byte so readPayload starts
        // at the data, as it expects.
        buffer.flip().get();
        PathChallengeFrame read = new PathChallengeFrame();
        read.readPayload(new PacketBuffer(buffer));
        assertArrayEquals(frame.challengeData, read.challengeData);
    }

    /**
     * Only the data, publish and subscribe callbacks should fire for the three events sent; the
     * other callbacks record a line in case they fire unexpectedly.
     */
    @Test
    void mqttClientDelegateForwardsTransportEventsToTheClient() {
        List<String> got = new ArrayList<>();
        MessagingClient client = new MessagingClient() {
            public void onReceive(int messageId, String message) {
                got.add("receive " + messageId + " " + message);
            }

            public void onPublish(int messageId, String message) {
                got.add("publish " + messageId + " " + message);
            }

            public void onError(int code, String message) {
                got.add("error " + code + " " + message);
            }

            public void onDisconnect() {
                got.add("disconnect");
            }

            public void onSubscribe(String topic) {
                got.add("subscribe " + topic);
            }

            public void onData(byte[] data, boolean isDuplicate) {
                got.add("data " + new String(data, StandardCharsets.UTF_8) + " " + isDuplicate);
            }

            public void onText(String topic, int id, String query, String text) {
                got.add("text " + topic + " " + text);
            }

            public void onFileData(byte[] data, String socketId, String topic, String query, boolean[] binds) {
                got.add("file " + topic);
            }
        };
        MqttClientDelegate delegate = new MqttClientDelegate(client);
        // The packet arrives as onData with the third argument, true, as the duplicate flag. The
        // id 7 and the last flag do not appear in the recorded line.
        delegate.onPacket(7, "hi".getBytes(StandardCharsets.UTF_8), true, false);
        delegate.onPublish(3, "sent");
        delegate.onSubscribe("t/a");
        // Checks that after doEvents the three events are recorded in the order they were sent.
        delegate.doEvents();
        assertEquals(List.of("data hi true", "publish 3 sent", "subscribe t/a"), got);
    }

    /**
     * Builds a dynamic proxy that records each call as the method name followed by its arguments.
     * The ternary only evaluates the add, and the call returns null whatever the result, so it
     * suits void methods.
     */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<String> calls) {
        return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> calls.add(method.getName() + Arrays.deepToString(args)) ? null : null);
    }

    @Test
    void sshSessionKeepsSettingsAndForwardsEventsToItsHandler() {
        List<String> calls = new ArrayList<>();
        // The session has settings that config reads and writes, and passes its events to the
        // recording handler.
        SshSession session = new SshSession(recorder(SshEventHandler.class, calls));
        assertEquals("0600", session.config("FilePermissions"));
        // A "name=value" argument stores the setting and returns an empty string; a bare name
        // returns the stored value, or a default such as 0600.
        assertEquals("", session.config("Foo=1"));
        assertEquals("1", session.config("Foo"));
        session.forwardText("x");
        session.forwardReply(2, "ok");
        assertEquals(List.of("handleText[x]", "handleReply[2, ok]"), calls);
        // A session built with no handler accepts events and drops them without throwing.
        new SshSession().forwardText("dropped");
    }

    @Test
    void sshEventForwarderKeepsSettingsAndPassesEventsOn() {
        List<String> calls = new ArrayList<>();
        SshEventForwarder forwarder = new SshEventForwarder(recorder(SshEventListener.class, calls));
        // The forwarder reports Port as 22 by default and accepts new settings in the same
        // name=value form.
        assertEquals("22", forwarder.execute("Port"));
        forwarder.execute("Foo=1");
        assertEquals("1", forwarder.execute("Foo"));
        forwarder.onError(5, "bad");
        assertEquals(List.of("onError[5, bad]"), calls);
        new SshEventForwarder().onText("dropped");
    }

    /**
     * Builds a TLS context from one PKCS12 store holding a self-signed RSA key for CN=localhost.
     * The server side uses it for its key and the client side uses it as its only trusted
     * certificate.
     */
    private SSLContext tlsContext(Path keyStore, boolean server) throws Exception {
        // The first call creates the store with the JDK's keytool and the second call reuses the
        // same file, so client and server share one certificate.
        if (!Files.exists(keyStore)) {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-alias", "k",
                    "-keystore", keyStore.toString(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // keytool's output is merged and discarded, so it can't fill a pipe and block waitFor.
            assertEquals(0, keytool.waitFor());
        }
        KeyStore ks = KeyStore.getInstance(keyStore.toFile(), "secret".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        if (server) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "secret".toCharArray());
            ctx.init(kmf.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            ctx.init(null, tmf.getTrustManagers(), null);
        }
        return ctx;
    }

    /**
     * Opens a plain socket with a five-second read timeout and lets SslConnection run the
     * handshake over it. It passes localhost, the name in the generated certificate.
     */
    private static SslConnection tlsClient(SSLContext ctx, ConnectionBase parent, int port, String filters) throws Exception {
        Socket plain = new Socket("127.0.0.1", port);
        plain.setSoTimeout(5000);
        SslConnection conn = new SslConnection(parent, ctx);
        conn.setCipherSuiteFilters(filters);
        conn.connectSocket(plain, "localhost", true, true, false, false, null, false);
        return conn;
    }

    @Test
    void sslConnectionFiltersSuitesHandshakesAndReportsFailures() throws Exception {
        Path keyStore = dir.resolve("k.p12");
        SSLServerSocket server = (SSLServerSocket) tlsContext(keyStore, true).getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The peer accepts connections in a loop, completes each handshake, and then waits for the
        // client to close. The exception is swallowed so a refused handshake moves on to the next
        // accept, and closing the server socket ends the loop.
        Thread peer = new Thread(() -> {
            while (!server.isClosed()) {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    s.setSoTimeout(5000);
                    s.startHandshake();
                    s.getInputStream().read();
                } catch (IOException e) {
                    // the client closed or refused the handshake
                }
            }
        });
        peer.start();
        try {
            SSLContext trusting = tlsContext(keyStore, false);
            SslConnection conn = tlsClient(trusting, null, server.getLocalPort(), "*");
            // With the "*" filter both sides agree on TLSv1.3 and a 256-bit AES suite, and the
            // connection reports them through its properties.
            assertEquals("TLSv1.3", conn.getProperties().get("SSLNegotiatedVersion"));
            assertEquals("TLS_AES_256_GCM_SHA384", conn.getProperties().get("SSLNegotiatedCipherSuite"));
            assertEquals("256", conn.getProperties().get("SSLNegotiatedKeySize"));
            conn.sslSocket.close();

            // Allowing only one TLS 1.2 suite forces the older protocol, so the reported key size
            // becomes 128 and the key exchange ECDHE_RSA.
            conn = tlsClient(trusting, null, server.getLocalPort(), "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
            assertEquals("TLSv1.2", conn.getProperties().get("SSLNegotiatedVersion"));
            assertEquals("128", conn.getProperties().get("SSLNegotiatedKeySize"));
            assertEquals("ECDHE_RSA", conn.getProperties().get("SSLNegotiatedKeyExchange"));
            conn.sslSocket.close();

            // The default context does not trust the self-signed certificate, so the handshake
            // fails with code 13003 whether or not there is a parent connection.
            for (ConnectionBase parent : new ConnectionBase[]{new ConnectionBase(null), null}) {
                ConnectionException e = assertThrows(ConnectionException.class,
                        () -> tlsClient(SSLContext.getDefault(), parent, server.getLocalPort(), "*"));
                assertEquals(13003, e.getCode());
                assertTrue(e.getMessage().startsWith("Cannot conclude ssl handshake. Cause: PKIX path building failed"), e.getMessage());
            }
            // A socket that was never connected must also be reported as a ConnectionException.
            assertThrows(ConnectionException.class, () -> new SslConnection(null, trusting).connectSocket(new Socket(), "localhost", true, true, false, false, null, false));
        } finally {
            server.close();
            peer.join(5000);
        }

        // No handshake is needed here; the suite filter is applied to an unconnected default
        // socket.
        SslConnection filtered = new SslConnection(null, null);
        filtered.sslSocket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
        filtered.setCipherSuiteFilters("SSL_RSA_WITH_3DES_EDE_CBC_SHA; SSL_RSA_WITH_RC4_128_MD5; TLS_RSA_WITH_AES_256_CBC_SHA; TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256; TLS_AES_128_GCM_SHA256");
        // With a minimum strength of 168 bits, 3DES at 168 and AES-256 remain. RC4-128 and the two
        // AES-128 suites are dropped, and the kept suites stay in filter order.
        filtered.setMinimumCipherStrength(168);
        filtered.configureCipherSuites(true);
        assertEquals(List.of("SSL_RSA_WITH_3DES_EDE_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA"), List.of(filtered.sslSocket.getEnabledCipherSuites()));
        filtered.setCipherSuiteFilters("*; X");
        assertEquals("*; X", filtered.getCipherSuiteFilterText());
        // Filter text is kept as given, and blank text reads back as empty. Protocol "*" reads
        // back as plain "TLS".
        filtered.setCipherSuiteFilters(" ");
        assertEquals("", filtered.getCipherSuiteFilterText());
        filtered.setProtocol("*");
        assertEquals("TLS", filtered.getProtocol());
    }

    /**
     * Starts an HttpServer on a free loopback port that records one line per request. The line
     * holds method, URI, body, and the Content-Type, Authorization, Proxy-Authorization and X-Feed
     * headers, with null for a missing header.
     */
    private static HttpServer httpPeer(List<String> seen) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Headers h = exchange.getRequestHeaders();
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + " | " + h.getFirst("Content-Type") + " | " + h.getFirst("Authorization") + " | " + h.getFirst("Proxy-Authorization") + " | " + h.getFirst("X-Feed"));
            byte[] body = "<rss>feed</rss>".getBytes(StandardCharsets.UTF_8);
            // A request carrying If-Modified-Since always gets 304 with no body (length -1). Any
            // other request gets 200 with a small RSS body.
            if (h.getFirst("If-Modified-Since") != null) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void httpFeedCallerGetsPostsAndReportsFailures() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = httpPeer(seen);
        // A second peer of the same kind acts as the proxy. Both append to the same list, so the
        // last line is always the latest request.
        HttpServer proxy = httpPeer(seen);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
            FeedRequest request = new FeedRequest();
            new HttpFeedCaller(url).fetchFeed(request, false);
            assertEquals("<rss>feed</rss>", request.response.getContent());

            ProxyConfig config = new ProxyConfig();
            config.method = "POST";
            config.credentials = "Basic dXNlcjpwYXNz";
            config.headers = "X-Feed: 1";
            // The proxy config is keyed by the URL's host, so it applies to every later fetch of
            // this URL.
            request.proxyConfigs.put("127.0.0.1", config);
            request.getParameters().put("a", "1");
            request.getParameters().put("b", "x y");
            new HttpFeedCaller(url).fetchFeed(request, false);
            // seen.get(1) is the second request. The parameters are form-encoded into a POST body,
            // with the space as +, and the credentials and extra header line are sent as given.
            assertEquals("POST /feed.xml a=1&b=x+y | application/x-www-form-urlencoded | Basic dXNlcjpwYXNz | null | 1", seen.get(1));

            ProxyConfig cached = new ProxyConfig();
            cached.ifModifiedSince = "Fri, 01 Jan 2100 00:00:00 GMT";
            cached.allowNotModified = true;
            request.proxyConfigs.put("127.0.0.1", cached);
            // The config adds If-Modified-Since, so the peer answers 304. With allowNotModified
            // true that is accepted, and with false it becomes an ApiException that quotes the URL
            // and the status.
            new HttpFeedCaller(url).fetchFeed(request, false);
            cached.allowNotModified = false;
            ApiException e = assertThrows(ApiException.class, () -> new HttpFeedCaller(url).fetchFeed(request, false));
            assertEquals("rsb:remote_feed_call", e.getCode());
            assertEquals("Failed to get the feed '" + url + "' because of the following error. 304 Not Modified", e.getMessage());

            ProxyConfig proxied = new ProxyConfig();
            proxied.proxyServer = "127.0.0.1";
            proxied.proxyPort = proxy.getAddress().getPort();
            proxied.proxyAuthScheme = 0;
            proxied.proxyUser = "user";
            proxied.proxyPassword = "pass";
            request.proxyConfigs.put("127.0.0.1", proxied);
            new HttpFeedCaller(url).fetchFeed(request, false);
            // Through the proxy the request line carries the absolute URL, the body is empty and
            // only Proxy-Authorization is set. That header is built as Basic from proxyUser and
            // proxyPassword under scheme 0.
            assertEquals("GET " + url + "  | null | null | Basic dXNlcjpwYXNz | null", seen.get(seen.size() - 1));
        } finally {
            server.stop(0);
            proxy.stop(0);
        }
    }

    @Test
    void shellChannelAnswersEachPromptOnceOnAPty() throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        // bash runs under script so it has a pseudo-terminal and echoes like a login shell. --norc
        // keeps rc files from changing the prompt.
        server.setShellFactory(new ProcessShellFactory("exec script -qfc 'bash --norc +o history -i' /dev/null", "script"));
        server.start();
        org.apache.sshd.client.SshClient client = org.apache.sshd.client.SshClient.setUpDefaultClient();
        client.start();
        try (ClientSession session = client.connect("tester", "127.0.0.1", server.getPort()).verify(10, TimeUnit.SECONDS).getSession()) {
            session.addPasswordIdentity("secret");
            session.auth().verify(10, TimeUnit.SECONDS);
            StringBuilder data = new StringBuilder();
            List<String> errors = new ArrayList<>();
            ChannelConnection conn = new ChannelConnection(session, new ChannelListener() {
                public void onData(String requestId, byte[] bytes) {
                    data.append(new String(bytes, StandardCharsets.UTF_8));
                }

                public void onError(String requestId, int code, String message) {
                    errors.add(code + " " + message);
                }

                public void onStatus(String requestId, int code, String message, int exitStatus) {
                }
            });
            // The connection's timeout bounds each wait for output, so a pattern that never
            // appears does not block the test forever.
            conn.timeout = 5;
            ShellChannel shell = new ShellChannel("shell");
            shell.setExpectText("[$#] $");
            // open reads output until the screen text matches the expected-text regex, here a $ or
            // # prompt at the end.
            shell.open(conn);
            assertTrue(shell.getScreenText().matches("(?s).*[$#] $"), shell.getScreenText());

            // When the pattern appears in the output, the channel sends the reply once. If it were
            // sent again, "ochre" would run as a command and bash would print "command not found".
            shell.setFirstPattern("Colour? ".getBytes(StandardCharsets.UTF_8));
            shell.setFirstReply("ochre".getBytes(StandardCharsets.UTF_8));
            // printf keeps the pattern out of the echoed line; the pty makes the reply's \r\n two lines, read e takes the empty one
            shell.setCommand("printf 'Col%sour? ' ''; read c; read e; echo got-$c\n");
            shell.readResponse();
            shell.setCommand("echo next-$((6*7))\n");
            shell.readResponse();
            // "got-ochre" shows the reply reached read, and next-42 shows the shell itself
            // evaluated the arithmetic on the next command.
            assertTrue(data.toString().matches("(?s).*got-ochre\\r\\n.*next-42\\r\\n.*"), data.toString());
            assertFalse(data.toString().contains("command not found"), data.toString());
            shell.setCommand("");
            // An empty command must still return within five seconds instead of waiting for output
            // that never comes.
            assertTimeoutPreemptively(Duration.ofSeconds(5), shell::readResponse);

            // Extended data of type 1 is passed to onData like normal output. Any other type is
            // reported through onError with code 304.
            shell.onExtendedTransfer(new DataEvent("warn".getBytes(StandardCharsets.UTF_8), 1));
            assertTrue(data.toString().endsWith("warn"));
            shell.onExtendedTransfer(new DataEvent(new byte[1], 2));
            assertEquals(List.of("304 Unexpected channel extended data type: 2."), errors);
        } finally {
            client.stop();
            server.stop(true);
        }
    }

    /**
     * Builds a proxy listener that logs each event under its method name minus the first four
     * characters. Some events get answers written into their array arguments, whose indexes follow
     * the listener's parameter order.
     */
    private static SftpServerListener sftpListener(List<String> events, int[] attributeStatus) {
        return (SftpServerListener) java.lang.reflect.Proxy.newProxyInstance(SftpServerListener.class.getClassLoader(), new Class<?>[]{SftpServerListener.class}, (proxy, method, args) -> {
            String name = method.getName().substring(4);
            // Authentication is accepted unless the offered value starts with "wrong", the home
            // directory is set to /h, and the auth method is added to the log.
            if (name.equals("UserAuthRequest")) {
                ((boolean[]) args[5])[0] = !String.valueOf(args[4]).startsWith("wrong");
                ((String[]) args[8])[0] = "/h";
                name += " " + args[3];
            } else if (name.equals("GetAttributes")) {
                ((long[]) args[5])[0] = 42;
                ((int[]) args[15])[0] = attributeStatus[0];
            } else if (name.equals("KeyboardInteractive")) {
                name += " " + String.join(",", (String[]) args[6]);
            } else if (name.equals("SshStatus")) {
                name += " " + args[1];
            }
            events.add(name);
            return null;
        });
    }

    @Test
    void sshServerSessionChecksRequestsAndRelaysEvents() throws Exception {
        // A copy-on-write list is used because server threads add events while the test thread
        // reads them.
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        int[] attributeStatus = {0};
        SshServerSession server = new SshServerSession(sftpListener(events, attributeStatus), null);
        server.setProtocolVersion(9);
        // The protocol version is clamped to the range 1 to 6, so 9 becomes 6 and 0 becomes 1.
        assertEquals(6, server.getProtocolVersion());
        server.setProtocolVersion(0);
        assertEquals(1, server.getProtocolVersion());
        server.setRootDirectory(null);
        assertEquals("", server.getRootDirectory());

        boolean[] accept = {false};
        // Only the user-auth service is accepted, and the name is matched regardless of case;
        // ssh-connection is refused here. Only "session" channels may be opened.
        server.onServiceRequest("c1", "SSH-USERAUTH", accept);
        assertTrue(accept[0]);
        server.onServiceRequest("c1", "ssh-connection", accept);
        assertFalse(accept[0]);
        server.onChannelOpenRequest("c1", "0", "session", new byte[0], accept);
        assertTrue(accept[0]);
        server.onChannelOpenRequest("c1", "0", "x11", new byte[0], accept);
        assertFalse(accept[0]);

        SftpConnection conn = (SftpConnection) server.createSftpSession(null, "c1");
        server.getConnections().put("c1", conn);
        // Raw channel-request bytes: message 98, recipient channel 0, the string "subsystem" with
        // its four-byte length 9, a want-reply byte of 1, then the string "sftp".
        ByteBuffer packet = ByteBuffer.allocate(32).put((byte) 98).putInt(0).putInt(9).put("subsystem".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).putInt(4).put("sftp".getBytes(StandardCharsets.US_ASCII));
        byte[] request = Arrays.copyOf(packet.array(), packet.position());
        server.onChannelRequest("c1", "7", "subsystem", request, accept);
        assertTrue(accept[0]);
        // The first sftp subsystem request binds channel 7 to the connection; the request on
        // channel 8 does not rebind it, and exec is refused.
        server.onChannelRequest("c1", "8", "subsystem", request, accept);
        assertEquals("7", conn.getChannelId());
        server.onChannelRequest("c1", "9", "exec", request, accept);
        assertFalse(accept[0]);

        SftpFileAttributes attributes = new SftpFileAttributes();
        int[] status = {0};
        server.onGetAttributes("c1", "u", "/f", 0, attributes, status);
        assertEquals(42, attributes.getSize());
        SftpFileAttributes refused = new SftpFileAttributes();
        // Setting status 2 in the listener's array makes onGetAttributes leave the attributes
        // untouched, so the size stays 0.
        status[0] = attributeStatus[0] = 2;
        server.onGetAttributes("c1", "u", "/f", 0, refused, status);
        assertEquals(0, refused.getSize());

        // A successful password login stores the user name and the listener's home directory on
        // the connection.
        server.onUserAuthRequest("c1", "ann", "ssh-connection", "password", "pw", accept, new boolean[1], new String[1], "");
        assertEquals("/h", conn.getHomeDirectory());
        assertEquals("ann", conn.getUser());

        server.setRootDirectory("/nonexistent");
        // Enabling the root check tests the root directory at once and fails with 2001 when the
        // path does not exist.
        ComponentException e = assertThrows(ComponentException.class, () -> server.setCheckRootPath(true));
        assertEquals(2001, e.getCode());
        assertEquals("The path specified by RootDirectory is not valid: (/nonexistent).", e.getMessage());
    }

    /**
     * Runs a real server session on a free port and checks that key and keyboard-interactive
     * logins work, that SFTP writes land under the root, and that each operation is reported as an
     * event.
     */
    @Test
    void sshServerSessionLogsInByKeyOrKeyboardServesSftpAndReportsTheOperations() throws Exception {
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        SshServerSession server = new SshServerSession(sftpListener(events, new int[1]), null);
        Path root = Files.createDirectory(dir.resolve("root"));
        server.setRootDirectory(root.toString());
        server.config("KeyboardInteractiveMessage=Say it");
        // The prompts setting is split on commas, so the client sees "Code: " and "PIN: " under
        // the message "Say it".
        server.config("KeyboardInteractivePrompts=Code: ,PIN: ");
        server.handleAttribute(new PropertyRequest("LocalHost", null, "127.0.0.1"));
        server.handleAttribute(new PropertyRequest("LocalPort", null, "0"));
        // Enabling the root check accepts the existing root, and afterwards LocalPort reads back
        // the bound port, not the 0 that was set.
        server.setCheckRootPath(true);
        int port = Integer.parseInt(server.handleAttribute(new PropertyRequest("LocalPort", null, null)));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair userKey = generator.generateKeyPair();
        org.apache.sshd.client.SshClient client = org.apache.sshd.client.SshClient.setUpDefaultClient();
        client.start();
        byte[] data = "uploaded by the test\n".getBytes(StandardCharsets.UTF_8);
        List<String> shown = new ArrayList<>();
        try (ClientSession session = client.connect("tester", "127.0.0.1", port).verify(10, TimeUnit.SECONDS).getSession();
                ClientSession asked = client.connect("tester", "127.0.0.1", port).verify(10, TimeUnit.SECONDS).getSession()) {
            // This session offers only keyboard-interactive. Its first answer starts with "wrong",
            // which the listener refuses, so the prompts appear a second time and "1234" then
            // succeeds.
            CoreModuleProperties.PREFERRED_AUTHS.set(asked, "keyboard-interactive");
            asked.setUserInteraction(new UserInteraction() {
                public String[] interactive(ClientSession s, String name, String instruction, String lang, String[] prompts, boolean[] echo) {
                    shown.add(instruction + "|" + String.join("|", prompts));
                    return new String[]{shown.size() == 1 ? "wrong" : "1234", "5"};
                }

                public String getUpdatedPassword(ClientSession s, String prompt, String lang) {
                    return null;
                }
            });
            asked.auth().verify(10, TimeUnit.SECONDS);
            assertEquals(List.of("Say it|Code: |PIN: ", "Say it|Code: |PIN: "), shown);
            session.addPublicKeyIdentity(userKey);
            session.auth().verify(10, TimeUnit.SECONDS);
            try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session)) {
                try (OutputStream out = sftp.write("up.txt")) {
                    out.write(data);
                }
                List<String> names = new ArrayList<>();
                sftp.readDir("/").forEach(entry -> names.add(entry.getFilename()));
                assertTrue(names.contains("up.txt"), names.toString());
                // The upload shows up in the root directory on disk, which proves SFTP paths are
                // resolved under RootDirectory.
                assertArrayEquals(data, Files.readAllBytes(root.resolve("up.txt")));
                try (InputStream in = sftp.read("up.txt")) {
                    assertArrayEquals(data, in.readAllBytes());
                }
                sftp.remove("up.txt");
            }
        } finally {
            client.stop();
            // Turning the root check off again in finally stops the listener even when an
            // assertion failed.
            server.setCheckRootPath(false);
        }
        assertFalse(Files.exists(root.resolve("up.txt")));
        // The events are checked with contains, not in order, because server threads report them
        // concurrently.
        for (String expected : List.of("ConnectionRequest", "SshStatus Received request for service ssh-userauth.", "UserAuthRequest publickey",
                "KeyboardInteractive wrong,5", "KeyboardInteractive 1234,5", "UserAuthRequest keyboard-interactive",
                "FileOpen", "FileWrite", "FileClose", "DirList", "FileRead", "FileRemove")) {
            assertTrue(events.contains(expected), expected + " in " + events);
        }
    }
}
