package LanneLin;

/**
 * An expression that cannot be parsed or evaluated; the position is where in the text, -1 when
 * not known yet.
 */
public class ExpressionException extends Exception {
    private int position;

    public ExpressionException(int position, String message) {
        super(message);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
