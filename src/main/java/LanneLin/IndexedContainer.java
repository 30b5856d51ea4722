package LanneLin;

import java.util.Arrays;

/**
 * A container of a given kind over two objects, with slots that resize changes.
 */
class IndexedContainer {
    Object first;
    Object second;
    int kind;
    Object[] items = new Object[0];

    IndexedContainer(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    void resize(int size) {
        items = Arrays.copyOf(items, size);
    }
}
