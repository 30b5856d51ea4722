package LanneLin;

/**
 * The text of an error as the components report it.
 */
class ErrorMessages {
    private ErrorMessages() {
    }

    public static String describe(Exception e) {
        return ConnectorUtils.getMessage(e);
    }
}
