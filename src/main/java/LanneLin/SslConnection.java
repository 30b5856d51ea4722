/*
 * Wraps an already connected plain socket in a TLS socket, chooses the cipher suites to enable,
 * runs the handshake and records what was negotiated. connectSocket sets the order: attachSocket
 * layers an SSLSocket from the SSLContext held in context, then configureCipherSuites filters,
 * reorders, logs and enables suites, then performHandshake runs startHandshake. The handshake runs
 * inline, or on a new thread when a parent connection exists. Both paths end in
 * onHandshakeFinished under syncLock, which logs the outcome, fills properties and notifies
 * waiters. Errors pass through lastError and surface through throwPendingError.
 */
package LanneLin;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

class SslConnection extends ConnectionBase
{
  static final String protocolNames[] = new String[]
  {
    "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3", "SSLv3", "SSLv2Hello", ""
  };

  static final int cipherStrengthMasks[] = new int[]
  {
    0xc0, 0x300, 0xc00, 0x3000, 0x30, 0xc, 0x3
  };

  protected String protocol = "TLS";
  protected String keyStoreType = "";
  protected String applicationProtocols = "";
  protected String applicationProtocol = "";
  protected boolean dheFirst = false;
  protected boolean enabledOnly;
  protected String keyManagerAlgorithm = "SunX509";
  /**
   * Field initializers run in order, so this copies the already set "SunX509".
   */
  protected String trustManagerAlgorithm = keyManagerAlgorithm;
  protected String keyAlias = "";
  protected Hashtable properties = new Hashtable(6);
  protected String vendorInfo = "";

  protected int minimumCipherStrength=0;
  protected int readBufferSize=4032;
  protected String[] cipherSuiteFilters = new String[]
  {
    "*"
  };

  protected CertificateManager trustManager = null;
  protected CertificateManager defaultTrustManager = null;
  protected SessionCache sessionStore = new SessionCache();
  protected String peerHost = "";

  protected ConnectionBase parent;
  protected Socket socket;
  protected SSLSocket sslSocket;
  protected CertificateManager keyManager = null;

  SslConnection(ConnectionBase parent, Object sslContext)
  {
    super(sslContext);
    this.parent = parent;
    // On a JVM reported as 5.0 or later, the "*" filter draws from the socket's enabled suites
    // rather than all supported ones.
    enabledOnly = ConnectionBase.jvmVersion >= 5.0;
  }

  /**
   * Estimates key strength in bits from the suite name and returns 0 when there is no "_WITH_"
   * part. A known cipher prefix sets a base value and a parse position after it. Any later
   * all-digit token split on "_" then overrides the value, and the last one wins.
   * TLS_RSA_WITH_3DES_EDE_CBC_SHA gives 168. TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384 matches no
   * prefix, so k stays -1, the whole name is tokenized and 256 is found.
   */
  private int cipherStrengthOf(String cipherSuite)
  {
    int keyStrength = 0;
    cipherSuite = cipherSuite.toUpperCase();

    int i = cipherSuite.indexOf("_WITH_");
    if (i != -1)
    {
      int j = i + "_WITH_".length();
      String cipherName = cipherSuite.substring(j);
      int k = -1;

      if (cipherName.startsWith("FORTEZZA_CBC"))
      {
        keyStrength=96;
        k = j + "FORTEZZA_CBC".length();
      }
      else
      if (cipherName.startsWith("IDEA_CBC"))
      {
        keyStrength=128;
        k = j + "IDEA_CBC".length();
      }
      else
      if (cipherName.startsWith("RC2_CBC"))
      {
        k = j + "RC2_CBC".length();
      }
      else
      if (cipherName.startsWith("RC4"))
      {
        k = j + "RC4".length();
      }
      else
      if (cipherName.startsWith("DES40_CBC"))
      {
        keyStrength=40;
        k = j + "DES40_CBC".length();
      }
      else
      if (cipherName.startsWith("DES_CBC"))
      {
        keyStrength=56;
        k = j + "DES_CBC".length();
      }
      else
      if (cipherName.startsWith("3DES_EDE_CBC"))
      {
        keyStrength=168;
        k = j + "3DES_EDE_CBC".length();
      }

      // When no prefix matched, k is -1 and this is the whole upper-cased name. After RC4 it is
      // the rest, so SSL_RSA_WITH_RC4_128_MD5 yields 128.
      String keyAttributes = cipherSuite.substring(k + 1);
      for (StringTokenizer keyAttrTok = new StringTokenizer(keyAttributes, "_"); keyAttrTok.hasMoreTokens(); )
      {
          String keyAttrToken = keyAttrTok.nextToken();
        try
        {
          keyStrength = Integer.parseInt(keyAttrToken);
        }
        catch (Exception e)
        {
        }
      }
    }

    return keyStrength;
  }

  /**
   * Returns no suites when there are no filters. When the first filter is "*" it returns the
   * socket's enabled or supported list, so sslSocket must be attached first; otherwise it returns
   * the filter strings themselves. A nonzero minimumCipherStrength then keeps only suites whose
   * estimate reaches it, so names without "_WITH_" estimate to 0 and fall under any positive
   * minimum.
   */
  private String[] enabledCipherSuites()
  {
    if (cipherSuiteFilters.length == 0)
      return cipherSuiteFilters;

    String[] enabledCipherSuites;

    if (cipherSuiteFilters[0].equals("*"))
    {
      if (enabledOnly)
        enabledCipherSuites = sslSocket.getEnabledCipherSuites();
      else
        enabledCipherSuites = sslSocket.getSupportedCipherSuites();
    }
    else
      enabledCipherSuites = cipherSuiteFilters;

    if (minimumCipherStrength!=0)
    {
      Vector adequateCipherSuites=new Vector();
      for (int i = 0; i < enabledCipherSuites.length; i++)
      {
         String enabledCipherSuite = enabledCipherSuites[i];
         if (cipherStrengthOf(enabledCipherSuite)>=minimumCipherStrength)
            adequateCipherSuites.addElement(enabledCipherSuite);
      }

      String[] adequateCipherSuiteArray = new String[adequateCipherSuites.size()];
      adequateCipherSuites.toArray(adequateCipherSuiteArray);
      return adequateCipherSuiteArray;
    }

    return enabledCipherSuites;
  }

  void reset()
  {
  }

  void reconfigure()
    throws ConnectionException
  {
  }

  void refresh()
  {
  }

  Object getConnectionInfo()
  {
      return null;
  }

  void attachSession(Object cookie)
  {
  }

  /**
   * Null until attachSocket has created the TLS socket.
   */
  Object getSession()
  {
      return sslSocket==null?null:sslSocket.getSession();
  }

  void attachSocket(Socket s, String host, boolean autoClientAuth, Object cookie,
                    boolean allowDefaultTrustManager)
    throws ConnectionException
  {
    try
    {
      // Layers TLS over the connected socket using the given host and the socket's remote port.
      // The true flag makes closing the TLS socket close the plain one too.
      sslSocket = (SSLSocket) ((SSLContext) context).getSocketFactory().createSocket(s, host, s.getPort(), true);
    }
    catch (IOException e)
    {
      reportError(e);
      throwPendingError();
    }
  }

  protected void configureCipherSuites(boolean useClientAuth)
  {
    String[] enabledCipherSuites = enabledCipherSuites();

    // Moves suites containing "_DHE_" to the front by swapping each with the next front slot, and
    // ECDHE names do not match. [X, DHE_a, Y, DHE_b] becomes [DHE_a, X, Y, DHE_b] and then [DHE_a,
    // DHE_b, Y, X]. When the filters were returned as they are, this reorders the filter array
    // itself.
    if (isDheFirst())
    {
      int frontPosition = 0;
      for (int i = 0; i < enabledCipherSuites.length; i++)
      {
        if (enabledCipherSuites[i].contains("_DHE_") && frontPosition < i)
        {
          String temp = enabledCipherSuites[frontPosition];
          enabledCipherSuites[frontPosition] = enabledCipherSuites[i];
          enabledCipherSuites[i] = temp;
          frontPosition++;
        }
      }
    }

    StringBuffer logText = new StringBuffer();
    for (int i = 0; i < enabledCipherSuites.length; i++)
    {
      logText.append(enabledCipherSuites[i]);
      if (i < enabledCipherSuites.length - 1) logText.append("; ");
    }
    String attachedMsg = "Enabling requested cipher suites [" + logText + "]";
    logMessage(attachedMsg);

    // The list is logged before it is set, and the flag passed in becomes the socket's client
    // mode.
    sslSocket.setEnabledCipherSuites(enabledCipherSuites);
    sslSocket.setUseClientMode(useClientAuth);
  }

  /**
   * lastError is cleared before the throw, so each pending error is thrown once and later calls
   * return quietly.
   */
  void throwPendingError()
    throws ConnectionException
  {
    if (lastError != null)
    {
      logMessage(lastError.getMessage());
      ConnectionException saveE = lastError;
      lastError=null;
      throw saveE;
    }
  }

  void setProtocol(String newProtocol)
  {
      String oldProtocol = protocol;
      protocol = CoreUtil.normalize(newProtocol);
      // "*" maps to the default "TLS", and refresh runs only when the normalized value differs
      // from the old one.
      if (protocol.equals("*")) protocol="TLS";
      if (!protocol.equals(oldProtocol)) refresh();
  }

  String getProtocol()
  {
    return protocol;
  }

  void setDheFirst(boolean flag)
  {
      dheFirst = flag;
  }

  boolean isDheFirst()
  {
      return dheFirst;
  }

  void setEnabledOnly(boolean flag)
  {
    enabledOnly = flag;
  }

  boolean isEnabledOnly()
  {
    return enabledOnly;
  }

  void setKeyStoreType(String newKeyStoreType)
    throws ConnectionException
  {
      String oldKeyStoreType = keyStoreType;
      keyStoreType = CoreUtil.normalize(newKeyStoreType);
      if (!keyStoreType.equals(oldKeyStoreType))
      {
          reset();
          reconfigure();
          refresh();
      }
  }

  String getKeyStoreType()
  {
    return keyStoreType;
  }

  void setKeyManager(CertificateManager newKeyManager)
    throws ConnectionException
  {
      CertificateManager oldKeyManager=keyManager;
      keyManager = newKeyManager;
      // Any change of manager, including to or from null, triggers reset, reconfigure and refresh,
      // while setting the same object again does nothing.
      if ( (keyManager==null && oldKeyManager!=null) ||
           (keyManager!=null && keyManager!=oldKeyManager) )
      {
        reset();
        reconfigure();
        refresh();
      }
  }

  public void setTrustManager(CertificateManager newTrustManager)
    throws ConnectionException
  {
    trustManager=newTrustManager;
  }

  public void setSessionStore(SessionCache newSessionStore)
  {
    sessionStore=newSessionStore;
  }

  public void setApplicationProtocols(String protocols)
  {
    applicationProtocols=protocols;
  }

  public String getApplicationProtocol()
  {
    return applicationProtocol;
  }

  public void setPeerHost(String host)
  {
    peerHost=host;
  }

  CertificateManager getDefaultTrustManager()
  {
    return defaultTrustManager;
  }

  void setMinimumCipherStrength(int keyStrength)
  {
    minimumCipherStrength=keyStrength;
  }

  int getMinimumCipherStrength()
  {
    return minimumCipherStrength;
  }

  void setReadBufferSize(int readBufferSize)
  {
    this.readBufferSize=readBufferSize;
  }

  int getReadBufferSize()
  {
    return readBufferSize;
  }

  void setCipherSuiteFilters(String cipherSuiteFilters)
  {
    Vector filters = new Vector();
    // Splits on ";" and trims each piece, so "*" gives one filter and "A; B" gives two. Text with
    // no tokens leaves no filters, which enables no suites.
    for (StringTokenizer cipherFilterTok = new StringTokenizer(CoreUtil.normalize(cipherSuiteFilters), ";");
         cipherFilterTok.hasMoreTokens(); )
    {
      String token = cipherFilterTok.nextToken().trim();
      filters.addElement(token);
    }

    this.cipherSuiteFilters = new String[filters.size()];
    filters.toArray(this.cipherSuiteFilters);
  }

  /**
   * Joins the filters back with "; ", which matches setCipherSuiteFilters apart from spacing.
   */
  String getCipherSuiteFilterText()
  {
    StringBuffer filterText = new StringBuffer();
    for (int i = 0; i < cipherSuiteFilters.length; i++)
    {
      filterText.append(cipherSuiteFilters[i]);
      if (i < cipherSuiteFilters.length - 1) filterText.append("; ");
    }
    return filterText.toString();
  }

  public Hashtable getProperties()
  {
    return properties;
  }

  public String getVendorInfo()
  {
    return vendorInfo;
  }

  Socket connectSocket(Socket plainSocket, String host, boolean autoClientAuth, boolean block, boolean useClientMode, boolean attachClientAuth, Object cookie, boolean allowDefaultTrustManager)
    throws ConnectionException
  {
    socket = plainSocket;
    attachSocket(plainSocket, host, attachClientAuth, cookie, allowDefaultTrustManager);
    configureCipherSuites(autoClientAuth);
    // With a handshake delegate the socket is returned before any handshake. Otherwise the need
    // for client auth is set from useClientMode, only when autoClientAuth is false, and then the
    // handshake runs.
    if (getHandshakeDelegate() != null) return sslSocket;
    if (!autoClientAuth) sslSocket.setNeedClientAuth(useClientMode);
    performHandshake(block);
    return sslSocket;
  }

  private void onHandshakeFinished(ConnectionException pendingError, boolean[] handshakeComplete)
  {
    // The shared flag makes this body run once per handshake, whichever thread arrives first.
    // Callers must hold syncLock for the notifyAll at the end.
    if (handshakeComplete[0]) return;
    handshakeComplete[0]=true;

    String logText = "";
    String errorText = logText;

    if (pendingError==null)
    {
      SSLSession sslSession = sslSocket==null ? null : sslSocket.getSession();
      logText = "Ending handshake sequence. Negotiated SSL parameters: " + (sslSession==null?null:sslSession.getCipherSuite());
      logMessage(logText);
      logText = "Selected TLS Version: " + (sslSession==null ? null : sslSession.getProtocol());
      logMessage(logText);

      try
      {
        // Any exception in this block is swallowed, and the SSLNegotiated properties are then not
        // updated for this handshake.
        CipherSuiteInfo cipher = CipherSuiteInfo.resolve( CipherSuiteInfo.find(sslSession.getCipherSuite(), cipherSuiteTable), cipherDetailTable);

        logText = "Negotiated SSL parameters: Protocol: ";
        if (sslSession != null) logText += sslSession.getProtocol();

        logText += " Cipher: " + cipher.getCipherName() + " Cipher strength: ";
        // The strength is the key length times 8, so 16 becomes 128.
        logText += cipher.getKeyLength() * 8;

        if (!cipher.hasImplicitHash())
        {
          logText += " Hash: " + cipher.getHashName();
          logText += " Hash Strength: " + CoreUtil.formatNumber(cipher.getHashLength(), 4);
        }

        logText += " Key exchange: " + cipher.getKeyExchange() + " Key exchange strength: ";
        logText += cipher.getKeyLength();

        PropertyHelper.setProperty(properties, "SSLNegotiatedVersion", (sslSession==null ? "" : sslSession.getProtocol()));
        PropertyHelper.setProperty(properties, "SSLNegotiatedCipher", cipher.getCipherName());
        PropertyHelper.setProperty(properties, "SSLNegotiatedCipherSuite", cipher.getCipherSuiteName());
        PropertyHelper.setProperty(properties, "SSLNegotiatedKeySize", (cipher.getKeyLength() * 8) + "");
        PropertyHelper.setProperty(properties, "SSLNegotiatedKeyExchange", cipher.getKeyExchange());
        PropertyHelper.setProperty(properties, "SSLNegotiatedKeyExchangeSize", cipher.getKeyLength()+"");

        logMessage(logText);

        if (applicationProtocols.length()>0)
        {
          applicationProtocol="";
          try
          {
            // Looked up by reflection, so a runtime whose SSLSocket lacks getApplicationProtocol
            // only leaves applicationProtocol empty.
            Class<?> sslSocketClass = Class.forName("javax.net.ssl.SSLSocket");
            Method method = sslSocketClass.getDeclaredMethod("getApplicationProtocol");
            applicationProtocol = (String) method.invoke(sslSocket);
          }
          catch (Exception uncommonException)
          {
          }
        }
      }
      catch (Exception e) {}
    }
    else
    {
      errorText = pendingError.getMessage();
      logText = "Handshake failed. " + errorText;
      logMessage(logText);
      reportError(pendingError);
      // The error also goes to the parent connection when there is one.
      if (parent != null) parent.reportError(pendingError);
    }

    onHandshakeComplete(pendingError, socket, sslSocket);
    // Wakes the blocking wait loop in performHandshake.
    syncLock.notifyAll();
  }

  void performHandshake(boolean blocking)
    throws ConnectionException
  {

    // An array, so the anonymous handshake thread can set it, and the wait loop below polls it.
    final boolean[] handshakeComplete = new boolean[] { false };
    logMessage("Starting handshake sequence.");

    // With a parent, startHandshake runs on a new thread and this method carries on at once.
    // Without one, it runs inline and has finished before the checks below.
    if (parent != null)
    {
      (new Thread()
      {
        @Override
        public void run()
        {
          try
          {
            sslSocket.startHandshake();

            synchronized (SslConnection.this.syncLock)
            {
              onHandshakeFinished(null, handshakeComplete);
            }
          }
          catch (IOException e)
          {
            synchronized(SslConnection.this.syncLock)
            {
              String errorMsg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
              ConnectionException error = new ConnectionException(13003, errorMsg);
              onHandshakeFinished(error, handshakeComplete);
            }
          }
        }
      }).start();
    }
    else
    {
      try
      {
        sslSocket.startHandshake();

        synchronized (syncLock)
        {
          onHandshakeFinished(null, handshakeComplete);
        }
      }
      catch (IOException e)
      {
        synchronized(syncLock)
        {
          String errorMsg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
          ConnectionException error = new ConnectionException(13003, errorMsg);
          onHandshakeFinished(error, handshakeComplete);
        }
      }
    }

    throwPendingError();

    // Non-blocking callers return here, and only an error already recorded has been thrown.
    if (!blocking) return;

    synchronized (syncLock)
    {
      // Loops until onHandshakeFinished sets the flag and rethrows any pending error on each pass.
      // With a parent it calls parent.doEvents; otherwise it waits up to 100 ms for notifyAll.
      while (true)
      {
        throwPendingError();
        if (handshakeComplete[0]) break;
        if (parent!=null)
        {
          parent.doEvents();
        }
        else
          try
            {
              syncLock.wait(100);
            }
            catch (InterruptedException e)
            {
            }
      }
    }
    logMessage("Finishing handshake sequence.");
  }

  protected String getCertificateHash(X509Certificate cert)
  {
      try
      {
        // Hex of CoreUtil.digest over the certificate's encoded bytes, and any failure gives an
        // empty string.
        return CoreUtil.toHex( CoreUtil.digest(cert.getEncoded()) );
      }
      catch (Exception e)
      {
      }

      return "";
  }

  boolean isSslSocket(Socket client)
  {
    return client instanceof SSLSocket;
  }

  void onHandshakeComplete(ConnectionException pendingError, Object socket, Object sslSocket)
  {
  }

  void onDataReceived(byte[] dataBuffer, String host, String listenerPort, String clientPort, boolean[] collect)
  {
  }

  void onDataSent(byte[] dataBuffer, String host, String listenerPort, String clientPort, boolean[] collect)
  {
  }

  void logMessage(String logText)
  {
  }
}
