/*
 * Adds nothing to DerElement; it only gives the element a type of its own.
 */
package LanneLin;

class HeaderPart extends DerElement {
}
