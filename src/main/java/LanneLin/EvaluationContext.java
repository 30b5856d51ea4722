package LanneLin;

/**
 * What a function is evaluated in; the functions here need nothing from it.
 */
public class EvaluationContext {
}
