package LanneLin;

import java.io.File;

/**
 * Helpers of the SFTP server.
 */
class SftpUtils {
    private SftpUtils() {
    }

    static boolean isValidDirectory(String path) {
        return new File(path).isDirectory();
    }

    /** The attributes that have no field of their own, as text. */
    static String getOtherAttributes(SftpFileAttributes attributes) {
        return attributes.otherAttributes;
    }

    static void setOtherAttributes(SftpFileAttributes attributes, String text) {
        attributes.otherAttributes = text == null ? "" : text;
    }
}
