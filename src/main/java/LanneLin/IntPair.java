package LanneLin;

/**
 * Holds two ints set at construction; neither has an accessor here.
 */
class IntPair {
    private int first  = 0;
    private int second = 0;
    IntPair(int first, int second) {
        this.first  = first;
        this.second = second;
    }
}
