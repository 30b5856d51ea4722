package LanneLin;

/**
 * The data of one response chunk, handed from the host to the formatter.
 */
public class ResponseData {
}
