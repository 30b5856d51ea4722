/*
 * A subclass of OptionalPart that adds no fields or methods.
 */
package LanneLin;

class FlagBField extends OptionalPart {
}
