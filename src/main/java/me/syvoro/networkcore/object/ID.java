package me.syvoro.networkcore.object;

/**
 * Base of the typed int IDs. Two IDs are equal when they are of the same class and hold the same
 * value, so they can be used as map keys.
 */
public abstract class ID {

	private final int id;

	public ID(int id) {
		this.id = id;
	}

	public int getValue() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		// getClass instead of instanceof keeps same-valued IDs of different subclasses unequal.
		return obj != null && obj.getClass() == getClass() && ((ID) obj).id == id;
	}

	@Override
	public int hashCode() {
		// Example: class hash h and id 5 give h * 31 + 5; overflow just wraps.
		return getClass().hashCode() * 31 + id;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "#" + id;
	}
}
