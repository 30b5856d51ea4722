package LanneLin;

/**
 * The GraphQL cost bucket of a shop, from a reply's extensions/cost/throttleStatus: its size, the
 * points left and the points restored per second, and when it was read (ms; -1 unknown).
 */
public class ThrottleStatus {

    public int maximumAvailable = -1;
    public int currentlyAvailable = -1;
    public double restoreRate = -1.0;
    public long timestamp = -1L;

    public ThrottleStatus(int maximumAvailable, int currentlyAvailable, double restoreRate, long timestamp) {
        this.maximumAvailable = maximumAvailable;
        this.currentlyAvailable = currentlyAvailable;
        this.restoreRate = restoreRate;
        this.timestamp = timestamp;
    }
}
