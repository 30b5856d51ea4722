package LanneLin;

import java.util.Timer;

/**
 * A Timer that can be stopped.
 */
class CancellableTimer extends Timer {

  /**
   * Cancelling is final. This timer cannot schedule tasks again afterwards.
   */
  public void stop() {
    cancel();
  }

}
