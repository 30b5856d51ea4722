package LanneLin;

/**
 * One block of a ParserState; nothing reads or fills its content here.
 */
class HeaderBlock {
}
