/*
 * Base stream filter whose setup, teardown and stream hooks do nothing. transform chains
 * preprocess and postprocess through an in-memory buffer, passing the classes that preprocess
 * reports as postprocess's input classes. With these empty hooks, transform writes nothing to out.
 */
package LanneLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class StreamFilter {
  private FilterContext context = null;

  public StreamFilter(FilterContext ctxt) {
    this.context = ctxt;
  }

  protected void setUp() {
  }

  protected void tearDown() throws FilterException {
  }

  public void prepareStream(InputStream in, OutputStream out, Vector inClasses, Vector outClasses) throws FilterException {
  }

  public void finishStream(InputStream in, OutputStream out, Vector inClasses, Vector outClasses) throws FilterException {
  }

  public void finalizeStream(InputStream in, OutputStream out, Vector inClasses, Vector outClasses) throws FilterException {
  }

  public void preprocess(InputStream in, OutputStream out, Vector inClasses, Vector outClasses) {
  }

  public void postprocess(InputStream in, OutputStream out, Vector inClasses, Vector outClasses) {
  }

  /**
   * All of preprocess's output is held in memory before postprocess reads any of it.
   */
  public void transform(InputStream in, OutputStream out, Vector inClasses, Vector outClasses) {
    // Runs preprocess, then feeds its buffered output into postprocess
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    Vector tmpClasses = new Vector();
    this.preprocess(in, bos, inClasses, tmpClasses);
    this.postprocess(new ByteArrayInputStream(bos.toByteArray()), out, tmpClasses, outClasses);
  }
}
