package LanneLin;

import java.util.Arrays;
import java.util.List;

/**
 * The TLS alerts (RFC 8446, 6.2) that end a connection, those about a peer's certificate or
 * rights, and the record type that carries alerts.
 */
class AlertCodes {
    private static final List<String> FATAL = Arrays.asList("unexpected_message", "bad_record_mac",
            "record_overflow", "handshake_failure", "illegal_parameter", "decode_error", "decrypt_error",
            "protocol_version", "insufficient_security", "internal_error");
    private static final List<String> CRITICAL = Arrays.asList("bad_certificate", "unsupported_certificate",
            "certificate_revoked", "certificate_expired", "certificate_unknown", "unknown_ca", "access_denied");
    private static final int ALERT_RECORD = 21;

    private AlertCodes() {
    }

    public static boolean isFatal(String code) {
        return FATAL.contains(code);
    }

    public static boolean isCritical(String code) {
        return CRITICAL.contains(code);
    }

    public static boolean isFatalRecordType(int type) {
        return type == ALERT_RECORD;
    }
}
