/*
 * A plain holder of three public long timing fields; nothing here computes one of them from the
 * others.
 */
package LanneLin;

class RequestTimings
{
    public long startTime;
    public long endTime;
    public long elapsed;
}
