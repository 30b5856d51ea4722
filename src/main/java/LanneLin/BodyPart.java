/*
 * A DerElement subtype that adds no members of its own.
 */
package LanneLin;

class BodyPart extends DerElement {
}
