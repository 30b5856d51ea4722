/*
 * Holds database settings: a name, two Java types, a primary and a fallback locale, an enabled
 * flag, and a cached RealDB switch. Unset locales fall back to the JVM default and to Locale.US
 * when read.
 */
package LanneLin;

import java.util.Locale;

public class DatabaseSettings {
  private String name = null;
  private Class javaType;
  private Class altJavaType;
  private Locale locale;
  private Locale fallbackLocale;
  /**
   * Boxed so that null can mean the setting has not been read yet.
   */
  private Boolean realDb;
  private boolean enabled;

  public DatabaseSettings() {
  }

  public String getName() {
    return this.name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public Class getJavaType() {
    return this.javaType;
  }

  public Class getAltJavaType() {
    return this.altJavaType;
  }

  public Locale getLocale() {
    if (this.locale == null) {
      return Locale.getDefault();
    } else {
      return this.locale;
    }
  }

  public void setLocale(Locale value) {
    this.locale = value;
  }

  public Locale getFallbackLocale() {
    if (this.fallbackLocale == null) {
      return Locale.US;
    } else {
      return this.fallbackLocale;
    }
  }

  public void setFallbackLocale(Locale fallbackLocale) {
    this.fallbackLocale = fallbackLocale;
  }

  public boolean isRealDb() {
    // Read once from the "RealDB" setting and cached
    if (this.realDb == null) {
      // Only "TRUE" in any case counts as true; a missing value gives false.
      this.realDb = ConnectorUtils.equalsIgnoreCase(AppSettings.getValue("RealDB"), "TRUE");
    }

    return this.realDb;
  }

  public void setEnabled(boolean enable) {
    this.enabled = enable;
  }

  public boolean isEnabled() {
    return this.enabled;
  }
}
