package LanneLin;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.security.KeyPair;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.session.ServerSession;

/**
 * One client connection of an SshServerBase, over an Apache MINA SSHD server session. The server
 * gives it its settings when it is created; the host key, the authentication methods, the number
 * of authentication attempts, the banner and the idle timeout apply to the session, the rest is
 * kept.
 */
class SshServerConnection extends SshSettings {
    protected ServerSession session;
    private KeyPair certificate;
    private String[] publicKeyAlgorithms = new String[0];
    private String keyboardInteractiveMessage = "";
    private String[] keyboardInteractivePrompts = new String[0];
    private int maxAuthAttempts;
    private String serverBanner = "";
    private String authMethods = "";
    private String firewall = "";
    private int keepAliveInterval;
    private int keepAliveRetryCount;

    /** Applies the settings to the MINA session, before key exchange. */
    void attach(ServerSession session) {
        this.session = session;
        if (certificate != null) {
            session.setKeyPairProvider(KeyPairProvider.wrap(certificate));
        }
        if (maxAuthAttempts > 0) {
            CoreModuleProperties.MAX_AUTH_REQUESTS.set(session, maxAuthAttempts);
        }
        if (!serverBanner.isEmpty()) {
            CoreModuleProperties.WELCOME_BANNER.set(session, serverBanner);
        }
        if (getTimeout() > 0) {
            CoreModuleProperties.IDLE_TIMEOUT.set(session, Duration.ofSeconds(getTimeout()));
        }
        if (!authMethods.isEmpty()) {
            List<String> names = Arrays.asList(authMethods.split("\\s*,\\s*"));
            session.setUserAuthFactories(session.getFactoryManager().getUserAuthFactories().stream()
                    .filter(f -> names.contains(f.getName())).collect(Collectors.toList()));
        }
    }

    /** The file system the session's subsystems work on: the whole local one by default. */
    FileSystem createFileSystem() throws IOException {
        return new NativeFileSystemFactory().createFileSystem(session);
    }

    /** The command that runs the named subsystem; none by default. */
    Command createSubsystem(ChannelSession channel) throws IOException {
        throw new IOException("No subsystem is available.");
    }

    public void setCertificate(KeyPair certificate) {
        this.certificate = certificate;
    }

    public void setPublicKeyAlgorithms(String[] algorithms) {
        publicKeyAlgorithms = algorithms;
    }

    public void setKeyboardInteractiveMessage(String message) {
        keyboardInteractiveMessage = message;
    }

    public void setKeyboardInteractivePrompts(String[] prompts) {
        keyboardInteractivePrompts = prompts;
    }

    public void setMaxAuthAttempts(int attempts) {
        maxAuthAttempts = attempts;
    }

    public void setServerBanner(String banner) {
        serverBanner = banner;
    }

    /** The authentication methods offered, comma-separated ("password,publickey"). */
    public void setAuthMethods(String methods) {
        authMethods = methods;
    }

    public void setFirewall(String firewall) {
        this.firewall = firewall;
    }

    public void setKeepAliveInterval(int seconds) {
        keepAliveInterval = seconds;
    }

    public void setKeepAliveRetryCount(int count) {
        keepAliveRetryCount = count;
    }
}
