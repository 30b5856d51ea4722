/*
 * Runs an SSH server that hands each of its decisions to hooks a subclass overrides.
 * setCheckRootPath(true) builds a MINA SshServer whose socket listener, session listener, session
 * factory, authenticators, channel factory and subsystem factory all call back into this object,
 * and then starts it. Each new session is tagged with a numeric string id and paired in the
 * connections map with an SshServerConnection; later callbacks find that connection through idOf.
 * Hooks answer through one-element boolean arrays, and only the connection-accept array starts
 * true. With the empty base hooks, every service request, login, channel open and subsystem
 * request is therefore refused.
 */
package LanneLin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.sshd.common.AttributeRepository;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.channel.ChannelFactory;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.FileSystemFactory;
import org.apache.sshd.common.io.IoAcceptor;
import org.apache.sshd.common.io.IoServiceEventListener;
import org.apache.sshd.common.io.IoSession;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionContext;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.InteractiveChallenge;
import org.apache.sshd.server.auth.keyboard.KeyboardInteractiveAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.channel.ChannelSessionFactory;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.session.ServerSessionImpl;
import org.apache.sshd.server.session.SessionFactory;
import org.apache.sshd.server.subsystem.SubsystemFactory;

/**
 * An SSH server over Apache MINA SSHD. setCheckRootPath(true) starts listening on LocalHost and
 * LocalPort (properties read and written through handleAttribute; LocalPort 0 picks a free port and
 * reads back the bound one). Each accepted session gets a connection from createSftpSession, and
 * what happens on it goes to the onX hooks: connection requests, service requests, password,
 * public-key and keyboard-interactive authentication (the KeyboardInteractiveMessage and
 * KeyboardInteractivePrompts settings are shown, onKeyboardInteractive sees the responses, then
 * onUserAuthRequest decides with them joined by ","), "session" channel opens and "sftp"
 * subsystem requests (as the raw SSH_MSG_CHANNEL_REQUEST packet), disconnects.
 * A hook that leaves accept[0] false refuses.
 * Without a host key set, an EC P-256 key is generated. The other server settings are named
 * settings of config ("MaxAuthAttempts=5", "AuthMethods=publickey", ...), given to each new
 * connection.
 */
class SshServerBase extends SshSettings {
    /**
     * The key under which each MINA session carries its connection id. opened sets it when the
     * session is created, and idOf reads it back in every later callback; a session without it
     * yields a null id.
     */
    private static final AttributeRepository.AttributeKey<String> CONNECTION_ID = new AttributeRepository.AttributeKey<>();

    protected final Object owner;
    protected final Object context;
    /**
     * The live connections by id, filled by opened, emptied entry by entry by closed, and cleared
     * by reset. It is a concurrent map because it is touched from the server's session callbacks
     * as well as from getConnection and getConnections.
     */
    private final Map<String, SshServerConnection> connections = new ConcurrentHashMap<>();
    /**
     * Source of connection ids: incrementAndGet makes the first id "1", then "2", and so on. reset
     * does not rewind it, so an id is never reused by the same object.
     */
    private final AtomicInteger lastConnectionId = new AtomicInteger();
    /**
     * Non-null only between a successful start and stop, which is what isCheckRootPath reports.
     */
    private SshServer server;
    private String localHost = "";
    private int localPort = 22;
    /**
     * The host key, created lazily by getCertificate the first time it is needed.
     */
    private KeyPair certificate;
    /**
     * Socket buffer sizes in bytes; 0 or less leaves MINA's own defaults in place.
     */
    private int receiveBufferSize;
    private int sendBufferSize;

    SshServerBase(Object owner, Object context) {
        this.owner = owner;
        this.context = context;
    }

    public boolean isCheckRootPath() {
        return server != null;
    }

    /** Starts or stops listening. */
    public void setCheckRootPath(boolean listening) {
        // Stopping goes through stop, which does nothing when no server is running, so calling
        // with false twice is harmless.
        if (!listening) {
            stop();
            return;
        }
        SshServer s = SshServer.setUpDefaultServer();
        // MINA binds to the given host; an empty LocalHost becomes the wildcard address, so the
        // server listens on every interface.
        s.setHost(localHost.isEmpty() ? "0.0.0.0" : localHost);
        s.setPort(localPort);
        // Fetching the certificate here generates the host key before start if none was set, and
        // every session offers this key unless its connection's attach sets another.
        s.setKeyPairProvider(KeyPairProvider.wrap(getCertificate()));
        if (receiveBufferSize > 0) {
            CoreModuleProperties.SOCKET_RCVBUF.set(s, receiveBufferSize);
        }
        if (sendBufferSize > 0) {
            CoreModuleProperties.SOCKET_SNDBUF.set(s, sendBufferSize);
        }
        // Runs on each raw TCP accept, before any SSH bytes are exchanged; throwing here makes
        // MINA drop the socket instead of creating a session.
        s.setIoServiceEventListener(new IoServiceEventListener() {
            @Override
            public void connectionAccepted(IoAcceptor acceptor, SocketAddress local, SocketAddress service, SocketAddress peer) throws IOException {
                InetSocketAddress remote = (InetSocketAddress) peer;
                // Unlike the other hooks, this answer starts true, so an onConConnectionRequest
                // that does nothing lets every peer in.
                boolean[] accept = {true};
                onConnectionRequest(remote.getAddress().getHostAddress(), remote.getPort(), accept);
                if (!accept[0]) {
                    throw new IOException("Connection refused.");
                }
            }
        });
        s.addSessionListener(new SessionListener() {
            @Override
            public void sessionCreated(Session session) {
                // Assigns the id and creates the connection before MINA processes any packet of
                // the session, so later callbacks always find the attribute set.
                opened((ServerSession) session);
            }

            @Override
            public void sessionClosed(Session session) {
                closed(session);
            }
        });
        // A custom session factory, so that each session's service requests (ssh-userauth,
        // ssh-connection) pass through onServiceRequest first.
        s.setSessionFactory(new SessionFactory(s) {
            @Override
            protected ServerSessionImpl doCreateSession(IoSession io) throws Exception {
                return new ServerSessionImpl(getServer(), io) {
                    @Override
                    protected boolean handleServiceRequest(String service, Buffer buffer) throws Exception {
                        boolean[] accept = {false};
                        onServiceRequest(idOf(this), service, accept);
                        if (!accept[0]) {
                            // A refused service ends the whole session with
                            // SSH_DISCONNECT_SERVICE_NOT_AVAILABLE, and false tells MINA the
                            // request was not handled.
                            disconnect(SshConstants.SSH2_DISCONNECT_SERVICE_NOT_AVAILABLE, "Service not available: " + service);
                            return false;
                        }
                        // Only an accepted service reaches MINA's normal handling.
                        return super.handleServiceRequest(service, buffer);
                    }
                };
            }
        });
        // Password login hands the cleartext password to onUserAuthRequest as its parameter, with
        // no key algorithm.
        s.setPasswordAuthenticator((user, password, session) -> authenticate(session, user, "password", password, ""));
        // Public-key login passes the key's fingerprint as the parameter and its SSH key type (for
        // an EC P-256 key, ecdsa-sha2-nistp256) as the key algorithm.
        s.setPublickeyAuthenticator((user, key, session) -> authenticate(session, user, "publickey", KeyUtils.getFingerPrint(key), KeyUtils.getKeyType(key)));
        s.setKeyboardInteractiveAuthenticator(new KeyboardInteractiveAuthenticator() {
            @Override
            public InteractiveChallenge generateChallenge(ServerSession session, String user, String lang, String subMethods) {
                // The challenge is built from the current settings on every attempt, and each
                // prompt is sent with echo off (false).
                InteractiveChallenge challenge = new InteractiveChallenge();
                challenge.setInteractionInstruction(getKeyboardInteractiveMessage());
                for (String prompt : getKeyboardInteractivePrompts()) {
                    challenge.addPrompt(prompt, false);
                }
                return challenge;
            }

            @Override
            public boolean authenticate(ServerSession session, String user, List<String> responses) {
                String[] prompts = getKeyboardInteractivePrompts();
                String[] answers = responses.toArray(new String[0]);
                // For prompts "User,Code" this calls onKeyboardInteractive with count 2, flags
                // {0,0} and names {null,null}, which are fresh arrays, plus the client's answers
                // as received.
                onKeyboardInteractive(idOf(session), prompts.length, getKeyboardInteractiveMessage(), new int[prompts.length], prompts, new String[prompts.length], answers);
                // The answers are joined with commas, so {"alice","1234"} reaches
                // onUserAuthRequest as "alice,1234".
                return SshServerBase.this.authenticate(session, user, "keyboard-interactive", String.join(",", answers), "");
            }
        });
        // List.of replaces the server's channel factories, so "session" is the only channel type
        // this server creates.
        s.setChannelFactories(List.of(new ChannelFactory() {
            @Override
            public String getName() {
                return "session";
            }

            @Override
            public Channel createChannel(Session session) throws IOException {
                boolean[] accept = {false};
                // The channel id is "" because no channel exists yet at this point, and no open
                // data is passed.
                onChannelOpenRequest(idOf(session), "", "session", new byte[0], accept);
                // Returning null turns the open down; an accepted open gets MINA's standard
                // session channel.
                return accept[0] ? ChannelSessionFactory.INSTANCE.createChannel(session) : null;
            }
        }));
        // Likewise, "sftp" is the only subsystem name this server serves.
        s.setSubsystemFactories(List.of(new SubsystemFactory() {
            @Override
            public String getName() {
                return "sftp";
            }

            @Override
            public Command createSubsystem(ChannelSession channel) throws IOException {
                return subsystem(channel, getName());
            }
        }));
        s.setFileSystemFactory(new FileSystemFactory() {
            @Override
            public Path getUserHomeDir(SessionContext session) {
                // No home directory is given, so the file system from createFileSystem is used as
                // it comes.
                return null;
            }

            @Override
            public FileSystem createFileSystem(SessionContext session) throws IOException {
                // Each session's file system comes from its own connection, looked up by the
                // session's id.
                return connections.get(idOf(session)).createFileSystem();
            }
        });
        try {
            // On an IOException (for example, a port already in use), server stays null, so
            // isCheckRootPath still reports false.
            s.start();
        } catch (IOException e) {
            throw new ComponentException(ConnectorUtils.getMessage(e));
        }
        server = s;
    }

    private void stop() {
        if (server != null) {
            try {
                // stop(true) closes immediately rather than waiting for sessions to finish; a
                // failure goes to onError with no connection id and code 0.
                server.stop(true);
            } catch (IOException e) {
                onError("", 0, ConnectorUtils.getMessage(e));
            }
            // Cleared even after a failed stop, so the object always returns to the not-listening
            // state.
            server = null;
        }
    }

    private static String idOf(AttributeRepository session) {
        return session.getAttribute(CONNECTION_ID);
    }

    private void opened(ServerSession session) {
        // The id is set on the session before the connection is created, so that any callback
        // arriving later can resolve it.
        String id = String.valueOf(lastConnectionId.incrementAndGet());
        session.setAttribute(CONNECTION_ID, id);
        try {
            SshServerConnection connection = createSftpSession(null, id);
            // The connection is put into the map before attach, so it can be found while its
            // settings are applied to the session.
            connections.put(id, connection);
            connection.attach(session);
            onConnected(id, String.valueOf(session.getClientAddress()));
        } catch (ComponentException e) {
            onError(id, e.getCode(), e.getMessage());
            // When createSftpSession or attach throws a ComponentException, the error is reported
            // under the new id and the session is closed at once.
            session.close(true);
        }
    }

    private void closed(Session session) {
        String id = idOf(session);
        // onDisconnected is called for every closed session, always with status 0, even when no
        // connection was recorded for it.
        onDisconnected(id, 0, "Connection closed.");
        SshServerConnection connection = connections.remove(id);
        // The entry can be missing, for instance after reset has cleared the map;
        // onConnectionRemoved is then skipped.
        if (connection != null) {
            onConnectionRemoved(id, connection);
        }
    }

    private boolean authenticate(ServerSession session, String user, String method, String param, String keyAlgorithm) {
        boolean[] accept = {false};
        // The service is always reported as "ssh-connection". The available methods arrive as a
        // single element holding the whole list, for example
        // {"password,publickey,keyboard-interactive"}, and partialSuccess is a fresh one-element
        // array.
        onUserAuthRequest(idOf(session), user, "ssh-connection", method, param, accept, new boolean[1],
                new String[]{getAuthMethods()}, keyAlgorithm);
        return accept[0];
    }

    /** Asks onChannelRequest with the raw request packet, then has the connection run it. */
    private Command subsystem(ChannelSession channel, String name) throws IOException {
        String id = idOf(channel.getSession());
        String channelId = String.valueOf(channel.getChannelId());
        // Rebuilds the SSH_MSG_CHANNEL_REQUEST packet: a byte for the message type, a uint32 for
        // the peer's channel number, the string "subsystem" with its length prefix, want-reply
        // true, and the name with its length prefix. For "sftp" this is 1+4+4+9+1+4+4 = 27 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream packet = new DataOutputStream(bytes);
        packet.writeByte(SshConstants.SSH_MSG_CHANNEL_REQUEST);
        packet.writeInt((int) channel.getRecipient());
        // 9 is the length of "subsystem". writeBytes writes one byte per char, so for ASCII names
        // the char count is also the byte count.
        packet.writeInt(9);
        packet.writeBytes("subsystem");
        packet.writeBoolean(true);
        packet.writeInt(name.length());
        packet.writeBytes(name);
        boolean[] accept = {false};
        // The answer starts false, so a subsystem is refused unless the hook accepts it.
        onChannelRequest(id, channelId, "subsystem", bytes.toByteArray(), accept);
        if (!accept[0]) {
            throw new IOException("Channel request refused: subsystem " + name + ".");
        }
        // Runs only after acceptance, with a fresh copy of the same packet bytes.
        onChannelRequested(id, channelId, "subsystem", bytes.toByteArray());
        // The base SshServerConnection throws here, so a subsystem only runs when
        // createSftpSession returns a subclass that supplies one.
        return connections.get(id).createSubsystem(channel);
    }

    public void setListener(Object listener) {
    }

    /** Stops listening and drops the connections. */
    public void reset() {
        stop();
        // Any entries the closing sessions have not already removed are dropped here without
        // onConnectionRemoved being called.
        connections.clear();
    }

    /** The base properties: LocalHost and LocalPort. Others read as "". */
    protected String handleAttribute(PropertyRequest request) {
        if (request.hasName("LocalHost")) {
            if (request.isGet()) {
                return localHost;
            }
            // A new LocalHost takes effect only the next time listening starts.
            localHost = request.getString();
        } else if (request.hasName("LocalPort")) {
            if (request.isGet()) {
                // While listening, this reports the port the server is actually bound to, not the
                // stored one.
                return String.valueOf(server != null ? server.getPort() : localPort);
            }
            localPort = request.getInt();
        }
        // A set request, or a name other than these two, returns "", and unknown names change
        // nothing.
        return "";
    }

    public SshServerConnection getConnection(Object connectionId) {
        // Keys are strings, so an Integer 1 finds nothing while "1" finds the first connection.
        return connections.get(connectionId);
    }

    /** The open connections by id; the map itself. */
    protected Map<String, SshServerConnection> getConnections() {
        return connections;
    }

    /** Logs a connection that was established. */
    protected void recordConnection(String info) {
        // Logged at level 2 with type "Info" and no connection id.
        onLog("", 2, "Connection established: " + info + ".", "Info");
    }

    /** No connected state is kept here: nothing reads one. */
    protected void updateState(boolean connected, boolean force) {
    }

    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }

    public void setSendBufferSize(int size) {
        sendBufferSize = size;
    }

    /** The host key; an EC P-256 key pair is generated when none is set. */
    public KeyPair getCertificate() {
        if (certificate == null) {
            try {
                // The key is generated on the first call and then cached, so every later start
                // reuses the same host key. A failure to generate it surfaces as a
                // ComponentException.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(256);
                certificate = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new ComponentException(ConnectorUtils.getMessage(e));
            }
        }
        return certificate;
    }

    /** The signature algorithms the host key supports: its own key type. */
    public String[] getSupportedPublicKeyAlgorithms() {
        String type = KeyUtils.getKeyType(getCertificate().getPublic());
        // An empty array is returned when MINA does not recognise the key's type.
        return type == null ? new String[0] : new String[]{type};
    }

    public String getKeyboardInteractiveMessage() {
        return config("KeyboardInteractiveMessage");
    }

    /** The prompts, comma-separated in the KeyboardInteractivePrompts setting. */
    public String[] getKeyboardInteractivePrompts() {
        String prompts = config("KeyboardInteractivePrompts");
        // Splitting "User,Code" gives {"User","Code"}. Nothing is trimmed, so "User, Code" gives "
        // Code", and a trailing comma adds no empty prompt.
        return prompts.isEmpty() ? new String[0] : prompts.split(",");
    }

    public int getMaxAuthAttempts() {
        return number("MaxAuthAttempts", 20);
    }

    public boolean isLogDebug() {
        // An unset LogDebug reads as false.
        return ConnectorUtils.toBoolean(config("LogDebug"), false);
    }

    public String getServerBanner() {
        return config("ServerBanner");
    }

    public int getDirListBufferSize() {
        return number("DirListBufferSize", 100);
    }

    public String getAuthMethods() {
        // This default list is also what authenticate reports as the available methods when the
        // setting gives none.
        return ConnectorUtils.coalesce(config("AuthMethods"), "password,publickey,keyboard-interactive");
    }

    public int getMaxOpenHandles() {
        return number("MaxOpenHandles", 0);
    }

    public String getFirewall() {
        return config("Firewall");
    }

    public int getDefaultPermissions() {
        // The default 0644 is octal, that is 420 decimal: rw-r--r--.
        return number("DefaultPermissions", 0644);
    }

    public int getKeepAliveInterval() {
        return number("KeepAliveInterval", 0);
    }

    public int getKeepAliveRetryCount() {
        return number("KeepAliveRetryCount", 5);
    }

    /** A numeric named setting (0644 is octal, as in Integer.decode), or the fallback when unset. */
    private int number(String name, int fallback) {
        // Trimming first lets " 5 " read as 5. Integer.decode also takes "0x1F" as 31 and "0644"
        // as 420, and a non-numeric value throws NumberFormatException.
        String value = config(name).trim();
        return value.isEmpty() ? fallback : Integer.decode(value);
    }

    protected SshServerConnection createSftpSession(Socket socket, String connectionId) {
        // opened passes no socket, because MINA owns it. The base connection has no subsystem, so
        // subclasses override this to serve sftp.
        return new SshServerConnection();
    }

    /**
     * Left empty, the accept array stays true and every connection is let in.
     */
    protected void onConnectionRequest(String address, int port, boolean[] accept) {
    }

    protected void onDisconnected(String connectionId, int statusCode, String description) {
    }

    public void onConnected(String connectionId, String info) {
    }

    /**
     * Left empty, the accept array stays false, so every login is refused.
     */
    public void onUserAuthRequest(String connectionId, String user, String service, String authMethod, String authParam, boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String keyAlgorithm) {
    }

    /**
     * Left empty, every session channel open is refused.
     */
    public void onChannelOpenRequest(String connectionId, String channelId, String service, byte[] data, boolean[] accept) {
    }

    public void onChannelDataIn(String connectionId, String channelId, byte[] data) {
    }

    /**
     * Left empty, every subsystem request is refused before the connection is asked for one.
     */
    public void onChannelRequest(String connectionId, String channelId, String requestType, byte[] data, boolean[] accept) {
    }

    public void onChannelRequested(String connectionId, String channelId, String requestType, byte[] data) {
    }

    /**
     * Left empty, the first service request disconnects the client.
     */
    public void onServiceRequest(String connectionId, String service, boolean[] accept) {
    }

    public void onSshStatus(String connectionId, String message) {
    }

    /**
     * recordConnection reports through this hook.
     */
    public void onLog(String connectionId, int logLevel, String message, String logType) {
    }

    /**
     * Called by closed with the connection just removed from the map.
     */
    public void onConnectionRemoved(String connectionId, SshServerConnection connection) {
    }

    public void onKeyboardInteractive(String connectionId, int count, String instructions, int[] flags, String[] prompts, String[] names, String[] responses) {
    }

    /**
     * Receives creation failures from opened (with the new id) and stop failures (with "").
     */
    protected void onError(String connectionId, int errorCode, String description) {
    }
}
