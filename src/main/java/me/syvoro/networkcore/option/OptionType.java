package me.syvoro.networkcore.option;

/**
 * Each constant carries a fixed number returned by getValue; fromValue looks it up again.
 */
public enum OptionType {
	INT(1),
	LONG(2),
	STRING(3),
	BOOLEAN(4),
	DOUBLE(5),
	FLOAT(6),
	LIST(7);

	private final int value;

	private OptionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for any number that matches no constant.
	 */
	public static OptionType fromValue(int value) {
		for (OptionType type : values()) {
			if (type.value == value) return type;
		}

		return null;
	}
}
