package me.syvoro.networkcore.option;

/**
 * Each constant carries a fixed number returned by getValue; there is no lookup from number back
 * to constant.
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
}
