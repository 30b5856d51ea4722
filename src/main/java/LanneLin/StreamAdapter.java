/*
 * Package-private AdapterBase subtype adding no members of its own.
 */
package LanneLin;

class StreamAdapter extends AdapterBase {

}
