package LanneLin;

/**
 * Steps through values one at a time: moveNext advances and tells whether there was a value.
 */
public interface Enumerator {

    boolean moveNext();

    Object getCurrent();
}
