/*
 * Handles an element exactly as DerElement does, keeping its content as raw bytes.
 */
package LanneLin;

class DerSequence extends DerElement {
}
