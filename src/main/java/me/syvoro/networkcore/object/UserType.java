package me.syvoro.networkcore.object;

public enum UserType {
	/**
	 * A Minecraft player, known by UUID and name.
	 */
	MINECRAFT_PLAYER(0);

	private UserType(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for any number that matches no constant.
	 */
	public static UserType fromValue(int value) {
		for (UserType type : values()) {
			if (type.value == value) return type;
		}

		return null;
	}
}
