package LanneLin;

/**
 * Holds two int values that are set once in the constructor.
 */
class IntPair {
    private int first  = 0;
    private int second = 0;
    IntPair(int a, int b) {
        first  = a;
        second = b;
    }
}
