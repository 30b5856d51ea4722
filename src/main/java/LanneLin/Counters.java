/*
 * Holds ten counters for requests, responses, errors, retries, timeouts, cache, redirects,
 * throttling, queueing and bytes, plus a dirty flag, and reset clears them all.
 */
package LanneLin;

class Counters extends StatisticsBase
{
  public Counter requestCounts = new Counter();
  public Counter responseCounts = new Counter();
  public Counter errorCounts = new Counter();
  public Counter retryCounts = new Counter();
  public Counter timeoutCounts = new Counter();
  public Counter cacheCounts = new Counter();
  public Counter redirectCounts = new Counter();
  public Counter throttleCounts = new Counter();
  public Counter queueCounts = new Counter();
  public ByteCounter byteCounts = new ByteCounter();
  /**
   * This class only clears the flag and never sets it to true.
   */
  public boolean dirty;
  
  public Counters()
  {
    // Every counter starts cleared, with dirty false.
    reset();
  }
  
  @Override
  public void reset()
  {
    // Clears every counter and the dirty flag.
    this.requestCounts.clear();
    this.responseCounts.clear();
    this.errorCounts.clear();
    this.retryCounts.clear();
    this.timeoutCounts.clear();
    this.cacheCounts.clear();
    this.redirectCounts.clear();
    this.throttleCounts.clear();
    this.queueCounts.clear();
    this.byteCounts.clear();
    this.dirty = false;
  }
}
