/*
 * Passes both constructor arguments to xj, then calls a(3).
 */
package LanneLin;

public class ConfiguredBase extends xj
{
  public ConfiguredBase(Object configurableImpl, Object listener)
  {
    super(configurableImpl, listener);
    a(3);
  }
}
