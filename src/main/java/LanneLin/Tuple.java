package LanneLin;

/**
 * A tuple whose first two items are given; its arity says how many it holds.
 */
class Tuple {
    Object first;
    Object second;
    int arity;

    Tuple(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    void setArity(int arity) {
        this.arity = arity;
    }
}
