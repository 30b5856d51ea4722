package LanneLin;

/**
 * The common base of the stream adapters; it adds no members.
 */
class AdapterBase {
}
