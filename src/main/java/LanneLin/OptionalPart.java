package LanneLin;

/**
 * An element that a sequence may leave out; the sequence writes it only while it is present.
 */
class OptionalPart extends DerElement {
    private boolean present = true;

    public void setPresent(boolean present) {
        this.present = present;
    }

    public boolean isPresent() {
        return present;
    }
}
