package LanneLin;

/**
 * The engine side of SshEventListener: the SFTP client engine reports the same 13 events to it.
 */
interface SshEventSink extends SshEventListener {
}
