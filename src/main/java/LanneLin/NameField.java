package LanneLin;

/**
 * The SET (tag 0x31) after a sequence's version, kept as read.
 */
class NameField extends DerElement {
    NameField() {
        tag = 0x31;
    }
}
