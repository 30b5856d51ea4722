package LanneLin;

/**
 * The checked error of a StreamFilter's stream steps.
 */
class FilterException extends Exception {
}
