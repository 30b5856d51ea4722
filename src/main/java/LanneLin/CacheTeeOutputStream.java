/*
 * Sends every write to a sink stream first and then, while one is attached, to a cache stream.
 * Sink errors always propagate. Cache write errors propagate only when tolerateErrors is false;
 * otherwise they are logged through the context's logger. closeCacheStream detaches only the
 * cache, so later writes reach only the sink, while close ends both.
 */
package LanneLin;

import java.io.IOException;
import java.io.OutputStream;

class CacheTeeOutputStream extends OutputStream
{
  private CacheContext context=null;
  /**
   * Defaults to true, so a failing cache write does not fail the whole write.
   */
  public boolean tolerateErrors=true;
  private OutputStream sink=null;
  private CacheOutputStream cacheStream=null;

  public CacheTeeOutputStream(OutputStream sink, CacheOutputStream cacheStream, CacheContext context)
    throws IOException
  {
    this.sink = sink;
    this.cacheStream=cacheStream;
    this.context=context;
  }

  public void close()
    throws IOException
  {
    if (sink != null)
    {
      sink.close();
      sink=null;
    }
    if (cacheStream!=null)
    {
      cacheStream.close();
      cacheStream=null;
    }
  }
  
  public void closeCacheStream()
    throws IOException
  {
    if (cacheStream!=null)
    {
      cacheStream.close();
      cacheStream=null;
    }
  }
  
  public CacheOutputStream getCacheStream()
  {
    return cacheStream;
  }

  public void flush()
    throws IOException
  {
    if (sink!=null) sink.flush();
    if (cacheStream!=null) cacheStream.flush();
  }

  /**
   * The offset and length write is not overridden, so OutputStream's default sends each byte
   * through write(int) and those bytes reach both streams too.
   */
  public void write(byte[] buffer)
    throws IOException
  {
    if (sink!=null) sink.write(buffer);
    if (cacheStream!=null)
      if (!tolerateErrors)
        cacheStream.write(buffer);
      else
      {
        try
        {
          cacheStream.write(buffer);
        }
        catch (Exception e)
        {
          context.logger.logError("Could not write to cache stream.", e);
        }
      }
  }

  public void write(int ch)
    throws IOException
  {
    if (sink!=null) sink.write(ch);
    if (cacheStream!=null)
      if (!tolerateErrors)
        cacheStream.write(ch);
      else
      {
        try
        {
          cacheStream.write(ch);
        }
        catch (Exception e)
        {
          context.logger.logError("Could not write to cache stream.", e);
        }
      }
  }
}
