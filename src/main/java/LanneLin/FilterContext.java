package LanneLin;

/**
 * What a StreamFilter is created with; the filters here need nothing from it.
 */
class FilterContext {
}
