/*
 * Wraps an input stream and reports read progress to a listener, mapped onto the percentage range
 * from start to end. Bytes are counted on each read, and a report is sent once more than
 * reportInterval bytes have passed since the last one. Reports are made while holding the shared
 * lock.
 */
package LanneLin;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {
  private InputStream source;
  private long totalSize;
  private long bytesRead = 0L;
  private long lastReported = 0L;
  private ProgressListener listener;
  private int startPercent;
  private int endPercent;
  private long reportInterval;
  private Object lock;

  ProgressInputStream(InputStream in, long length, int start, int end, ProgressListener listener, Object lock) {
    this.source = in;
    this.totalSize = length;
    this.startPercent = start;
    this.endPercent = end;
    this.listener = listener;
    this.lock = lock;
    // Report roughly once per percent of the given range
    if (end > start) {
      // E.g. 1000 bytes over 10..60 gives a report every 20 bytes; an empty or inverted range uses
      // 1,000,000 bytes.
      this.reportInterval = this.totalSize / (this.endPercent - this.startPercent);
    } else {
      this.reportInterval = 1000000L;
    }

  }

  private void recordBytes(int count) {
    // End of stream (-1) adds nothing.
    this.bytesRead += Math.max(count, 0);
    long distance = this.bytesRead - this.lastReported;
    if (distance > this.reportInterval) {
      synchronized(this.lock) {
        if (this.totalSize != 0L) {
          // E.g. 500 of 1000 bytes over 10..60 reports 10 + 500*50/1000 = 35; multiplying first
          // keeps the fraction. With totalSize 0 nothing is reported, but lastReported still
          // advances.
          this.listener.setProgress(this.startPercent + (int)(this.bytesRead * (this.endPercent - this.startPercent) / this.totalSize));
        }

        this.lastReported = this.bytesRead;
      }
    }

  }

  @Override
  public int read() throws IOException {
    int b = this.source.read();
    this.recordBytes(b < 0 ? 0 : 1);
    return b;
  }

  @Override
  public int read(byte[] buf) throws IOException {
    int read = this.source.read(buf);
    this.recordBytes(read);
    return read;
  }

  @Override
  public int read(byte[] buf, int start, int length) throws IOException {
    int read = this.source.read(buf, start, length);
    this.recordBytes(read);
    return read;
  }

  @Override
  public long skip(long n) throws IOException {
    long skipped = this.source.skip(n);
    // Skipped bytes count toward progress but trigger no report; the next read may report them.
    this.bytesRead += skipped;
    return skipped;
  }

  @Override
  public void close() throws IOException {
    this.source.close();
  }
}
