package LanneLin;

import java.net.Socket;

/**
 * <p>SFTP server that forwards its events to an {@link SftpServerListener}.</p>
 * 
 */
public class SshServerSession extends SshServerBase
{
	
	/**
	 * Set only when the owner or setListener supplies an SftpServerListener. It stays null
	 * otherwise, and every event method checks for null, so events are dropped when no listener is
	 * set.
	 */
	private SftpServerListener listener;
	
	/**
	 * <p>Constructor of SshServerSession.</p>
	 * 
	 * @param owner Owner object, used as listener when it is an SftpServerListener.
	 * @param context Second argument passed on to the base class.
	 */
	public SshServerSession(Object owner, Object context)
	{
		super(owner, context);
		// An owner that is not an SftpServerListener leaves the listener unset until setListener
		// is called.
		if (owner instanceof SftpServerListener) {
			this.listener = ((SftpServerListener) owner);
		}

		// The field initializers already hold the same values. This call also applies the
		// 262144-byte receive and send buffer sizes through the base class.
		this.resetDefaults();
	}
	
    private int protocolVersion = 3;

    private String rootDirectory = "";

    private String serverEol = "\r\n";

	private boolean unixStyleDateFormat = false;

	/**
	 * <p>Enables or disables the server; the RootDirectory is checked before enabling.</p>
	 * 
	 * @param enabled The new state.
	 * @throws ComponentException The directory is not valid.
	 */
	@Override
	public void setCheckRootPath(boolean enabled) throws ComponentException 
	{
		// Acts only on a change of state, so enabling an already enabled server does not check the
		// directory again.
		if(enabled != this.isCheckRootPath()){
			// An empty RootDirectory is not checked. Only a non-empty path that fails
			// isValidDirectory blocks enabling, and disabling is never checked.
			if (enabled == true 
				&& this.rootDirectory != null && this.rootDirectory.length() > 0 
				&& !SftpUtils.isValidDirectory(this.rootDirectory)) 
			{
				throw new ComponentException(2001, 
					"The path specified by RootDirectory is not valid: ("+ this.rootDirectory +").");
            }
			super.setCheckRootPath(enabled);
        }
    }
	
	/**
	 * <p>Sets listener.</p>
	 * 
	 * @param listener The object, used only when it is an SftpServerListener.
	 */
	@Override
	public void setListener(Object listener)
	{
		// A null or non-listener argument is ignored and the current listener is kept.
		if (listener instanceof SftpServerListener) {
			this.listener = ((SftpServerListener)listener);
		}
	}
	
	/**
	 * <p>Looks up a connection.</p>
	 * 
	 * @param connectionId The connection id.
	 * @return The connection.
	 */
	public SftpConnection findConnection(String connectionId)
    {
		// Callers in handleAttribute check the result for null before using it.
		return (SftpConnection)super.getConnection(connectionId);
	}

	/**
	 * <p>Returns the server's protocol version.</p>
	 * 
	 * @return The server's protocol version.
	 */
	public int getProtocolVersion() {
		return this.protocolVersion;
	}

	/**
	* <p>Sets the server's protocol version, limited to 1..6.</p>
	*
	* @param version The server's protocol version.
	*/
	public void setProtocolVersion(int version) {
		// Clamps to 1..6: 0 or a negative value is stored as 1, and 9 is stored as 6.
		if (version <= 0) {
			version = 1;
        } else if(version > 6) {
			version = 6;
        }
		this.protocolVersion = version;
	}

	/**
	 * <p>Returns the server's end-of-line marker.</p>
	 *
	 * @return The server's end-of-line marker.
	 */
	public String getServerEol() {
		return this.serverEol;
	}

	/**
	 * <p>Sets the server's end-of-line marker.</p>
	 *
	 * @param eol The server's end-of-line marker.
	 */
	public void setServerEol(String eol) {
		this.serverEol = eol;
	}

	/**
	 * <p>Returns the root directory of the server.</p>
	 *
	 * @return The root directory of the server.
	 */
	public String getRootDirectory() {
		return this.rootDirectory;
	}

	/**
	 * <p>Sets the root directory of the server.</p>
	 *
	 * @param directory The root directory of the server.
	 */
	public void setRootDirectory(String directory) {
		// Null is stored as "", so the length check in setCheckRootPath and new connections never
		// see null.
		if (directory == null) {
			directory = "";
        }
		this.rootDirectory = directory;
	}

	/**
	 * <p>Returns the unixStyleDateFormat variable.</p>
	 *
	 * @return Returns the unixStyleDateFormat variable.
	 */
	public boolean isUnixStyleDateFormat()
    {
		return this.unixStyleDateFormat;
	}

	/**
	 * <p>Resets the server and restores the default settings.</p>
	 */
	@Override
	public void reset() {
		super.reset();
		// Base state is reset first. The protocol version, root directory, EOL and buffer sizes
		// are then set back to their defaults.
		this.resetDefaults();
	}

	/**
	 * <p>Gets or sets an SSH session property.</p>
	 * 
	 * @param request The property request.
	 * @return The property value when read, otherwise an empty string.
	 */
	@Override
	protected String handleAttribute(PropertyRequest request) {
		// ProtocolVersion, ServerEOL and UnixStyleDateFormat are server-wide. The other names are
		// per connection, with the request index used as the connection id.
		if (request.hasName("ProtocolVersion")) {
			if (request.isGet()) {
				return this.getProtocolVersion() + "";
            } else {
				this.setProtocolVersion(request.getInt());
            }
        } else if (request.hasName("ServerEOL")) {
			if (request.isGet()) {
				return this.getServerEol() + "";
            } else {
				this.setServerEol(request.getString());
            }
        } else if (request.hasName("LongName")) {
			// For an unknown connection id, both get and set do nothing and the method returns "".
			SftpConnection connection = this.findConnection(request.getIndex());
			if (connection != null) {
				if (request.isGet()) {
					return connection.getLongName();
                } else {
					connection.setLongName(request.getString());
                }
            }
        } else if (request.hasName("DirListBufferSize")) {
			SftpConnection connection = this.findConnection(request.getIndex());
			if (connection != null) {
				if (request.isGet()) {
					return connection.getDirListBufferSize() + "";
                } else {
					connection.setDirListBufferSize(request.getInt());
                }
            }
        } else if (request.hasName("SFTPErrorMessage") || request.hasName("StatusDescription")) {
			SftpConnection connection = this.findConnection(request.getIndex());
			if (connection != null) {
				if (request.isGet()) {
					return connection.getStatusDescription();
                } else {
					connection.setStatusDescription(request.getString());
                }
            }
        } else if (request.hasName("RestrictUserToHomeDir")) {
			SftpConnection connection = this.findConnection(request.getIndex());
			if (connection != null) {
				if (request.isGet()) {
					return connection.isRestrictUserToHomeDir() + "";
                } else {
					connection.setRestrictUserToHomeDir(request.getBoolean());
                }
            }
        } else if (request.hasName("RootDirectory") || request.hasName("UserRootDirectory")) {
			SftpConnection connection = this.findConnection(request.getIndex());
			if (connection != null) {
				if(request.isGet()) {
					return connection.getRootDirectory();
				} else {
					connection.setRootDirectory(request.getString());
				}
            }
        } else if (request.hasName("ResolveOwnerAndGroup")) {
				SftpConnection connection = this.findConnection(request.getIndex());
				if (connection != null) {
					if (request.isGet()) {
						return "" + connection.isResolveOwnerAndGroup();
                	} else {
						connection.setResolveOwnerAndGroup(request.getBoolean());
            	    }
				}
        } else if (request.hasName("UnixStyleDateFormat")) {
			if (request.isGet()) {
				return unixStyleDateFormat + "";
			} else {
				this.unixStyleDateFormat = request.getBoolean();
			}
		} else {				
			// Names not handled here go to the base class.
			return super.handleAttribute(request);
		}
		// Setters, and requests for a missing connection, return "".
		return "";
    }

	/**
	 * <p>Create a brand new SFTP connection with the server's settings.</p>
	 * 
	 * @param socket The accepted socket.
	 * @param connectionId The connection id.
	 * @return The new connection.
	 */
	@Override
	protected SshServerConnection createSftpSession(Socket socket, String connectionId) {
		// Each server setting is read once here, when the connection is created.
		SftpConnection connection =  new SftpConnection(this, socket, connectionId);
		
		connection.setCertificate(this.getCertificate());
		connection.setCompressionAlgorithms(this.getCompressionAlgorithms());
		connection.setEncryptionAlgorithms(this.getEncryptionAlgorithms());
		connection.setMacAlgorithms(this.getMacAlgorithms());
		connection.setKeyExchangeAlgorithms(this.getKeyExchangeAlgorithms());
		connection.setTimeout(this.getTimeout());
		String[] sshPublicKeyAlgs = this.getSupportedPublicKeyAlgorithms();
		// Thrown after the connection object is built but before it is returned. The remaining
		// settings are not applied.
		if(sshPublicKeyAlgs.length == 0){
			throw new ComponentException(1005,"The specified certificate does not support any configured SSHPublicKeyAlgorithms.");
		}
		connection.setPublicKeyAlgorithms(sshPublicKeyAlgs);
		connection.setKeyboardInteractiveMessage(this.getKeyboardInteractiveMessage());
		connection.setKeyboardInteractivePrompts(this.getKeyboardInteractivePrompts());
		connection.setMaxAuthAttempts(this.getMaxAuthAttempts());
		connection.setProtocolVersion(this.getProtocolVersion());
		connection.setRootDirectory(this.getRootDirectory());
		// Passed as a config string, either "LogDebug=true" or "LogDebug=false".
		connection.config("LogDebug=" + this.isLogDebug());
		connection.setServerBanner(this.getServerBanner());
		connection.setDirListBufferSize(this.getDirListBufferSize());
		connection.setAuthMethods(this.getAuthMethods());
		connection.setMaxOpenHandles(this.getMaxOpenHandles());
		connection.setFirewall(this.getFirewall());
		connection.setDefaultPermissions(this.getDefaultPermissions());
		connection.setKeepAliveInterval(this.getKeepAliveInterval());
		connection.setKeepAliveRetryCount(this.getKeepAliveRetryCount());
				
		return connection;
	}
	
	/**
	 * <p>Incoming connection request.</p>
	 * 
	 * @param address Remote address.
	 * @param port Remote port.
	 * @param accept Set to accept or reject the connection.
	 */
	@Override
    protected void onConnectionRequest(String address, int port, boolean[] accept)
    { 
        // Without a listener, accept[0] keeps the value the caller gave it.
        if (this.listener != null) {
        	this.listener.fireConnectionRequest(address, port, accept);
        }
    }
    
    /**
     * <p>A connection was closed.</p>
     * 
     * @param connectionId The connection id.
	 * @param statusCode Status code.
     * @param description Description of the status.
     */
	@Override
    protected void onDisconnected(String connectionId, int statusCode, String description)
    {
    	if (this.listener != null) {
    		this.listener.fireDisconnected(connectionId, statusCode, description);
        }
    }
    
    @Override
    public void onConnected(String connectionId, String info)
    {
    	// The base class handles the connection first; it is recorded afterwards.
    	super.onConnected(connectionId, info);
    	this.recordConnection(info);
    }
    
    /**
     * <p>User authentication request; on success the home directory and user
     * are stored on the connection.</p>
     * 
     * @param connectionId The connection id.
     * @param user User name.
     * @param service Requested service.
     * @param authMethod Authentication method.
     * @param authParam Authentication parameter.
     * @param accept Set to accept the request.
     * @param partialSuccess Set for partial success.
     * @param availableMethods Methods still available.
     * @param keyAlgorithm Key algorithm.
     */
	@Override
    public void onUserAuthRequest(String connectionId, String user, String service, String authMethod, String authParam, boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String keyAlgorithm)
    {
    	SftpConnection connection = (SftpConnection)this.getConnections().get(connectionId);
    	// One-element out parameter, starting as "". The listener may put the user's home
    	// directory in it.
    	String[] homeDir = new String[]{""};
    	
    	this.fireUserAuthRequest(connectionId, user, service, authMethod, authParam, accept, partialSuccess, availableMethods, homeDir, keyAlgorithm);
    	
    	// The home directory and user are stored only on acceptance. A rejected or partial result
    	// leaves the connection unchanged.
    	if(accept[0]){
    		connection.setHomeDirectory(homeDir[0]);
    		connection.setUser(user);
    	}
    }

    public void fireUserAuthRequest(String connectionId, String user, String service, String authMethod, String authParam, boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String[] homeDir, String keyAlgorithm)
    {
        if (this.listener != null) {
        	this.listener.fireUserAuthRequest(connectionId, user, service, authMethod, authParam, accept, partialSuccess, availableMethods, homeDir, keyAlgorithm);
        }
    }
    
    /**
	  * <p>Channel open request; only "session" channels are accepted.</p>
	  * 
	  * @param connectionId SSH session ID.
	  * @param channelId The channel ID. 
	  * @param service Requested channel type.
	  * @param data Request data.
	  * @param accept Set to accept the channel.
	  */
	 @Override
	 public void onChannelOpenRequest(String connectionId, String channelId, String service, byte[] data, boolean[] accept)
	 {
		this.logInfo(connectionId, "Received open channel request for "+ service +" service.");
		
		// Compared case-insensitively. Every other channel type is rejected.
		if (service.equalsIgnoreCase("session")) {
			accept[0] = true;
        } else {
			accept[0] = false;
        }
	 }

	 @Override
	 public void onChannelDataIn(String connectionId, String channelId, byte[] data)
	 {
		 super.onChannelDataIn(connectionId, channelId, data);
	 }

    /**
	  * <p>Channel request; only the "sftp" subsystem is accepted.</p>
	  * 
	  * @param connectionId SSH session ID.
     * @param channelId The server channel ID. 
     * @param requestType Request type.
     * @param data Request packet.
     * @param accept Set to accept the request.
     */
	 @Override
	 public void onChannelRequest(String connectionId, String channelId, String requestType, byte[] data, boolean[] accept)
	 {
		 if (requestType.equalsIgnoreCase("subsystem")) {
			// Fields are read in SSH channel-request order: message byte, recipient channel,
			// request type, want-reply flag, then the subsystem name. Reordering these reads would
			// return the wrong field as the subsystem.
			SshPacketReader reader = new SshPacketReader(data);
			reader.readByte();
			reader.readUInt32();
			reader.readString();
			reader.readBoolean();
			String subsystem = reader.readString();
			SftpConnection connection = this.findConnection(connectionId);
			
			this.logInfo(connectionId, "Received channel request for subsystem "+
					subsystem +".");
			if (subsystem.equalsIgnoreCase("sftp")) {
				// Only the first accepted sftp channel is bound to the connection. Later sftp
				// requests are accepted, but the stored channel id stays the same.
				if (connection.getChannelId().length() == 0) {
					connection.setChannelId(channelId);
                }
				accept[0] = true;
				return;
            }
		}
		
		// Reached for non-subsystem requests and for any subsystem other than sftp. Both are
		// rejected.
		this.logInfo(connectionId, "Received channel request for "+ requestType +" .");
		accept[0] = false;
    }

	 @Override
	 public void onChannelRequested(String connectionId, String channelId, String requestType, byte[] data)
	 {
		 super.onChannelRequested(connectionId, channelId, requestType, data);
	 }
	 
	 /**
	  * <p>Service request; only "ssh-userauth" is accepted.</p>
	  * 
	  * @param connectionId SSH session ID.
	  * @param service Requested service name.
	  * @param accept Set to accept the request.
	  */
	 @Override
	 public void onServiceRequest(String connectionId, String service, boolean[] accept) 
	 {
		 this.logInfo(connectionId, "Received request for service "+ service +".");
			// Only ssh-userauth is accepted, compared case-insensitively.
			if (service.equalsIgnoreCase("ssh-userauth")) {
				accept[0] = true;
        	} else {
				accept[0] = false;
            }
	 }
	 
	 /**
	  * <p>Reports a status message and logs it at level 1.</p>
	  * 
	  * @param connectionId SSH session ID.
	  * @param message Text to report.
	  */
	 public void logInfo(String connectionId, String message)
	 {
		 // Each message goes both to the status event and to the log, at level 1 with type "Info".
		 this.onSshStatus(connectionId, message);
		 this.onLog(connectionId, 1, message, "Info");
	 }

	 @Override
	 public void onSshStatus(String connectionId, String message)
	 {
		 if (this.listener != null) {
			 this.listener.fireSshStatus(connectionId, message);
         }
	 }
	 
	 @Override
	 public void onLog(String connectionId, int logLevel, String message, String logType) {		
		if (this.listener != null) {
			this.listener.fireLog(connectionId, logLevel, message, logType);
        }
		}

	 @Override
	 public void onConnectionRemoved(String connectionId, SshServerConnection connection)
	 {
		 super.onConnectionRemoved(connectionId, connection);
		 this.updateState(false, false);
     }

	 @Override
	 public void onKeyboardInteractive(String connectionId, int count, String instructions, int[] flags, String[] prompts, String[] names, String[] responses)
	 {
		 super.onKeyboardInteractive(connectionId, count, instructions, flags, prompts, names, responses);
		 
		 if (this.listener != null) {
			 this.listener.fireKeyboardInteractive(connectionId, count, instructions, flags, prompts, names, responses);
			 }
		 }

	 @Override
	 protected void onError(String connectionId, int errorCode, String description) {		
		super.onError(connectionId, errorCode, description);
		
		if (this.listener != null) {
			this.listener.fireError(connectionId, errorCode, description);
		}
	 }    
	 
	 public void onResolvePath(String connectionId, String user, String path, int controlFlags, String[] realPath, int[] statusCode)
	 {
		if (this.listener != null) {
			this.listener.fireResolvePath(connectionId, user, path, controlFlags, realPath, statusCode);
        }
	 }
	 
	 public void onDirRemove(String connectionId, String user, String path, boolean beforeExec, int[] statusCode)
	 {
		 if (this.listener != null) {
			 this.listener.fireDirRemove(connectionId, user, path, beforeExec, statusCode);
         }
	 }
	 
	 public void onFileRename(String connectionId, String user, String path, String newPath, int[] statusCode)
	 {
		 if (this.listener != null) {
			 this.listener.fireFileRename(connectionId, user, path, newPath, statusCode);
         }
	 }
	 
	 /**
	  * <p>Lets the listener fill in the attributes; they are copied back when the status is 0.</p>
	  */
	 public void onGetAttributes(String connectionId, String user, String path, int flags, SftpFileAttributes attributes, int[] statusCode)
	 {
		 if (this.listener != null) {
			 // Each value is wrapped in a one-element array so the listener can replace it. Each
			 // starts with the current attribute.
			 int fileType[] = new int[] {attributes.getFileType()};
			 long size[] = new long[] {attributes.getSize()};
			 String owner[] = new String[] {attributes.getOwner()};
			 String group[] = new String[] {attributes.getGroup()};
			 int permissions[] = new int[] {attributes.getPermissions()};
			 long accessTime[] = new long[] {attributes.getAccessTime()};
			 long creationTime[] = new long[] {attributes.getCreationTime()};
			 long modifiedTime[] = new long[] {attributes.getModifiedTime()};
			 int attributeBits[] = new int[] {attributes.getAttributeBits()};
			 int attributeBitsValid[] = new int[] {attributes.getAttributeBitsValid()};
			 String otherAttributes[] = new String[] {SftpUtils.getOtherAttributes(attributes)};
			 this.listener.fireGetAttributes(connectionId, user, path, flags, fileType, size, owner, group, permissions, accessTime, creationTime, modifiedTime, attributeBits, attributeBitsValid, otherAttributes, statusCode); 
			 // Values are copied back only when the status is 0. Any other status leaves the
			 // attributes as they were, even if the listener changed the arrays.
			 if ( statusCode[0] == 0) {
				 attributes.setFileType(fileType[0]);
				 attributes.setSize(size[0]);
				 attributes.setOwner(owner[0]);
				 attributes.setGroup(group[0]);
				 attributes.setPermissions(permissions[0]);
				 attributes.setAccessTime(accessTime[0]);
				 attributes.setCreationTime(creationTime[0]);
				 attributes.setModifiedTime(modifiedTime[0]);
				 attributes.setAttributeBits(attributeBits[0]);
				 attributes.setAttributeBitsValid(attributeBitsValid[0]);
				 SftpUtils.setOtherAttributes(attributes, otherAttributes[0]);
		        	
	        	}
	        }
	    }
	    
	 public void onSetAttributes(String connectionId, String user, String path, SftpFileAttributes attributes, boolean beforeExec, int[] statusCode)
	 {
		 if (this.listener != null) {
			 // Values are passed directly, not in arrays, so the listener can affect only
			 // statusCode.
			 this.listener.fireSetAttributes(connectionId, user, path, attributes.getFileType(), attributes.getSize(), attributes.getOwner(), attributes.getGroup(), attributes.getPermissions(), 
				 	attributes.getAccessTime(), attributes.getCreationTime(), attributes.getModifiedTime(), attributes.getAttributeBits(), attributes.getAttributeBitsValid(), SftpUtils.getOtherAttributes(attributes), beforeExec, statusCode);
		 }
	 }
	 
	 public void onFileRemove(String connectionId, String user, String path, boolean beforeExec, int[] statusCode)
	 {
		 if (this.listener != null) {
			 this.listener.fireFileRemove(connectionId, user, path, beforeExec, statusCode);
         }
	 }
	 
	 public void onDirCreate(String connectionId, String user, String path, SftpFileAttributes attributes, boolean beforeExec, int[] statusCode)
	 {
		 if (this.listener != null) {
			 this.listener.fireDirCreate(connectionId, user, path, attributes.getFileType(), attributes.getSize(), attributes.getOwner(), attributes.getGroup(), attributes.getPermissions(), 
			 		attributes.getAccessTime(), attributes.getCreationTime(), attributes.getModifiedTime(), attributes.getAttributeBits(), attributes.getAttributeBitsValid(), SftpUtils.getOtherAttributes(attributes), beforeExec, statusCode);
         }
	 }
	 
	 public void onFileOpen(String connectionId, String user, String path, int desiredAccess, int flags, SftpFileAttributes attributes, String[] handle, boolean beforeExec, int[] statusCode)
	 {
		 if (this.listener != null) {
			 this.listener.fireFileOpen(connectionId, user, path, desiredAccess, flags, attributes.getFileType(), 
				 	attributes.getSize(), attributes.getOwner(), attributes.getGroup(), attributes.getPermissions(), attributes.getAccessTime(), attributes.getCreationTime(), 
				 	attributes.getModifiedTime(), attributes.getAttributeBits(), attributes.getAttributeBitsValid(), SftpUtils.getOtherAttributes(attributes), handle, beforeExec, statusCode);
        }
    }

    public void onFileRead(String connectionId, String user, String handle, long offset, int length, int[] statusCode)
    {
    	if (this.listener != null) {
    		this.listener.fireFileRead(connectionId, user, handle, offset, length, statusCode);
    	}
    }
    
    public void onFileWrite(String connectionId, String user, String handle, long offset, boolean beforeExec, int[] statusCode)
    {
    	if (this.listener != null) {
    		this.listener.fireFileWrite(connectionId, user, handle, offset, beforeExec, statusCode);
    	}
	}
    	
    public void onFileClose(String connectionId, String user, String path, String handle, int flags, boolean beforeExec, int[] statusCode)
    {
    	if (this.listener != null) {
    		this.listener.fireFileClose(connectionId, user, path, handle, flags, beforeExec, statusCode);
    	}
	}
    
    public void onDirList(String connectionId, String user, String path, boolean beforeExec, int[] statusCode)
    {
    	if (this.listener != null) {
    		this.listener.fireDirList(connectionId, user, path, beforeExec, statusCode);
    	}
    }       
    
    /**
    * <p>Initialize the members with their default values.</p>
    */
    private void resetDefaults() {
		// Must match the field initializers, because the constructor and reset both rely on this
		// method.
		this.protocolVersion = 3;
		this.rootDirectory = "";
		this.serverEol = "\r\n";
		setReceiveBufferSize(262144);
		setSendBufferSize(262144);
	}
}
