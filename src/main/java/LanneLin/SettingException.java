package LanneLin;

/**
 * A setting the HTTP requester cannot take.
 */
class SettingException extends ComponentRuntimeException {
    SettingException(int code, String message) {
        super(code, message);
    }
}
