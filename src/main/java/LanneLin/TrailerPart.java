/*
 * A DerElement subclass that adds no field or method of its own.
 */
package LanneLin;

class TrailerPart extends DerElement {
}
