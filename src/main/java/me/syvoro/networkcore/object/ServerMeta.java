package me.syvoro.networkcore.object;

public enum ServerMeta {
	/**
	 * Expected data: IP address.
	 */
	HOST(0),
	/**
	 * Expected data: IP address port.
	 */
	PORT(1),
	/**
	 * Expected data: trivial server name.
	 */
	TRIVIAL_NAME(2),
	/**
	 * Expected data: server description.
	 */
	DESCRIPTION(3);

	private ServerMeta(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}

	/**
	 * Linear search over the constants; returns null for any number that matches no constant, so
	 * callers must handle an unknown value.
	 */
	public static ServerMeta fromValue(int value) {
		for (ServerMeta meta : values()) {
			if (meta.value == value) return meta;
		}

		return null;
	}
}
