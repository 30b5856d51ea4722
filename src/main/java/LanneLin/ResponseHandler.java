/*
 * Callback with a single handle method that receives an OptionBag.
 */
package LanneLin;

interface ResponseHandler {
	public abstract void handle(OptionBag options);
}
