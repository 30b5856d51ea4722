/*
 * Timer task that calls flush on the given CacheManager each time it runs.
 */
package LanneLin;

import java.util.TimerTask;

class CacheFlushTask extends TimerTask
{
  private CacheManager target;

  public CacheFlushTask(CacheManager target)
  {
     this.target=target;
  }

  public void run()
  {
    target.flush();
  }
}
