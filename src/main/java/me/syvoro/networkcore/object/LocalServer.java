package me.syvoro.networkcore.object;

public class LocalServer extends Server {

	/**
	 * Null until setRuntime is called; hasRuntime reports exactly this.
	 */
	private ServerRuntime runtime;
	
	public LocalServer(ServerID serverID, String name, ServerType type) {
		super(serverID, name, type);
	}

	/**
	 * Checks if the server has runtime enabled.
	 * @return Returns true if enabled.
	 */
	public boolean hasRuntime() {
		return runtime != null;
	}
	
	public void setRuntime(ServerRuntime runtime) {
		this.runtime = runtime;
	}
	
	/**
	 * @return Returns the runtime.
	 */
	public ServerRuntime getRuntime() {
		return runtime;
	}
	
}
