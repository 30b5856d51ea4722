package LanneLin;

/**
 * The closing SET (tag 0x31) of a sequence, kept as read.
 */
class TailField extends DerElement {
    TailField() {
        tag = 0x31;
    }
}
