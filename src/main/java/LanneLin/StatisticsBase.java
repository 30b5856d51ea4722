package LanneLin;

/**
 * A set of statistics that can be started over.
 */
abstract class StatisticsBase {
    public abstract void reset();
}
