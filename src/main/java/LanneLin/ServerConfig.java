/*
 * Plain settings holder. Host and database are set only by the two-argument constructor, username
 * and password by setters, and the enabled flag has both a getter and a setter.
 */
package LanneLin;

class ServerConfig {

	private String host;
	private String username;
	private String password;

	private String database;

	private boolean enabled;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ServerConfig() {

	}

	public ServerConfig(String host, String database) {
		this.host = host;
		this.database = database;
	}

}
