/*
 * Mutable holder with public fields for each parsed block; all start null except padding, which
 * starts as Padding.NONE.
 */
package LanneLin;

class ParserState {
    public HeaderBlock header = null;
    public BodyBlock body = null;
    public ExtensionList extensions = null;
    public SignatureBlock signature = null;
    public TrailerBlock trailer = null;
    public AttributeSet attributes = null;
    public MarkerBlock marker = null;
    public byte[] padding = Padding.NONE;

}
