package me.syvoro.networkcore.object;

public enum ServerType {
	/**
	 * A Spigot server running NetworkCore.
	 */
	SPIGOT(0);

	/**
	 * fromValue maps this number back, so each constant needs its own value.
	 */
	private ServerType(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for any number that matches no constant.
	 */
	public static ServerType fromValue(int value) {
		for (ServerType type : values()) {
			if (type.value == value) return type;
		}

		return null;
	}
}
