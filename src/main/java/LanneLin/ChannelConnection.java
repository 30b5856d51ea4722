package LanneLin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.channel.PtyCapableChannelSession;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.PtyChannelConfiguration;
import org.apache.sshd.common.channel.PtyMode;

/**
 * Runs channels over an authenticated SSH client session (Apache MINA SSHD). The data a channel
 * receives is queued and handed to it by waitForData, on the caller's thread; what the channels
 * report goes to the listener.
 */
class ChannelConnection {
    private final ClientSession session;
    private final ChannelListener listener;
    private final Map<ChannelBase, PtyChannelConfiguration> ptys = new HashMap<>();
    private final Map<ChannelBase, PtyCapableChannelSession> channels = new HashMap<>();
    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
    private int lastRequestId;
    /** Seconds to wait for a channel to open or for data. */
    int timeout = 60;

    ChannelConnection(ClientSession session, ChannelListener listener) {
        this.session = session;
        this.listener = listener;
    }

    /** Keeps the pty settings for the channel's next channel request. */
    void requestPty(ShellChannel channel, String type, int columns, int rows, int[] pixels, String modes) {
        PtyChannelConfiguration pty = new PtyChannelConfiguration();
        pty.setPtyType(type);
        pty.setPtyColumns(columns);
        pty.setPtyLines(rows);
        pty.setPtyWidth(pixels[0]);
        pty.setPtyHeight(pixels[1]);
        Map<PtyMode, Integer> parsed = new EnumMap<>(PtyMode.class);
        byte[] b = ByteStrings.toBytes(modes);
        for (int i = 0; i + 4 < b.length && b[i] != 0; i += 5) {
            PtyMode mode = PtyMode.fromInt(b[i] & 0xFF);
            if (mode != null) {
                parsed.put(mode, ((b[i + 1] & 0xFF) << 24) | ((b[i + 2] & 0xFF) << 16) | ((b[i + 3] & 0xFF) << 8) | (b[i + 4] & 0xFF));
            }
        }
        pty.setPtyModes(parsed);
        ptys.put(channel, pty);
    }

    /** Opens the channel with a "shell" request, the only one a channel sends. */
    void sendChannelRequest(ChannelBase channel, String request, String data) throws ChannelException {
        PtyChannelConfiguration pty = ptys.remove(channel);
        try {
            PtyChannelConfiguration config = pty != null ? pty : new PtyChannelConfiguration();
            PtyCapableChannelSession c = session.createShellChannel(config, null);
            c.setUsePty(pty != null);
            c.setOut(new Receiver(channel, 0));
            c.setErr(new Receiver(channel, 1));
            c.open().verify(timeout, TimeUnit.SECONDS);
            channels.put(channel, c);
        } catch (IOException e) {
            throw new ChannelException(e);
        }
    }

    void write(ChannelBase channel, byte[] data, int offset, int length) throws IOException {
        OutputStream in = channels.get(channel).getInvertedIn();
        in.write(data, offset, length);
        in.flush();
    }

    /**
     * Waits for data and hands all that has arrived to its channels: stdout to onTransfer, other
     * streams to onExtendedTransfer. Throws when the wait times out or a channel has closed.
     */
    void waitForData() throws ChannelException {
        Object[] next;
        try {
            next = received.poll(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new ChannelException(e);
        }
        if (next == null) {
            throw new ChannelException(1, "Timed out waiting for channel data.");
        }
        for (; next != null; next = received.poll()) {
            ChannelBase channel = (ChannelBase) next[0];
            DataEvent event = (DataEvent) next[1];
            if (event == null) {
                Integer status = channels.get(channel).getExitStatus();
                channel.exitStatus = status == null ? 0 : status;
                throw new ChannelException(1, "The channel was closed.");
            }
            if (event.getType() == 0) {
                channel.onTransfer(event);
            } else {
                channel.onExtendedTransfer(event);
            }
        }
    }

    String newRequestId() {
        return String.valueOf(++lastRequestId);
    }

    void fireError(String requestId, int code, String message) {
        if (listener != null) {
            listener.onError(requestId, code, message);
        }
    }

    void fireStatus(String requestId, int code, String message, int exitStatus) {
        if (listener != null) {
            listener.onStatus(requestId, code, message, exitStatus);
        }
    }

    void fireData(String requestId, ShellChannel channel, byte[] data) {
        if (listener != null) {
            listener.onData(requestId, data);
        }
    }

    /** Queues what the server sends on one stream of a channel; closing queues the end. */
    private class Receiver extends OutputStream {
        private final ChannelBase channel;
        private final int type;
        private boolean closed;

        Receiver(ChannelBase channel, int type) {
            this.channel = channel;
            this.type = type;
        }

        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            received.add(new Object[]{channel, new DataEvent(Arrays.copyOfRange(b, off, off + len), type)});
        }

        @Override
        public void close() {
            if (type == 0 && !closed) {
                closed = true;
                received.add(new Object[]{channel, null});
            }
        }
    }
}
