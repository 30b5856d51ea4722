/*
 * Callbacks a storage client raises to its listener: connection events, status codes, errors,
 * headers, log lines, listed objects, parts and prefixes, transfer progress, redirects and server
 * certificates. StorageListener extends it, so a user's listener receives all of them.
 */
package LanneLin;

/**
 * The events of a storage client.
 */
public interface StorageClientEvents {
    void onConnectionEvent(String code, String description, String host, String detail);

    void onStatusCode(int code);

    void onError(int code, String description);

    /**
     * skip is an array, so the handler can write into it a choice the caller reads after the call
     * returns.
     */
    void onPartRequest(int part, int count, boolean[] skip);

    void onHeader(String field, String value);

    void onLog(int level, String message, String type);

    void onMetadata(String name, String value);

    void onObjectListed(String name, String path, String etag, long size, String modified, String owner, String storageClass, String versionId, String contentType, boolean isLatest, boolean isDeleted);

    void onPartListed(int part, String etag, String uploadId, long size, String modified, String name, String checksum);

    void onPrefixListed(String prefix, String delimiter);

    void onProgress(int direction, long bytesTransferred, long totalBytes, int percent);

    /**
     * accept is an array, so the handler can write its verdict on the certificate into it for the
     * caller to read.
     */
    void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void onRedirect(String location);

    void onEndTransfer(int direction);

    void onTransfer(int direction, long bytesTransferred, int percent, byte[] text);
}
