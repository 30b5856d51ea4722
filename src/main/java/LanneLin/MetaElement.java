package LanneLin;

/**
 * A metadata element (column or parameter) that carries named attributes such as
 * "other:relativePath".
 */
public interface MetaElement {

    String getMeta(String name);
}
