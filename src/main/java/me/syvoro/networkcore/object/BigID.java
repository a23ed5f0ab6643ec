package me.syvoro.networkcore.object;

/**
 * Base of the typed long IDs; equal when of the same class and value, like ID.
 */
public abstract class BigID {

	private final long id;

	public BigID(long id) {
		this.id = id;
	}

	public long getValue() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		// getClass instead of instanceof keeps same-valued IDs of different subclasses unequal.
		return obj != null && obj.getClass() == getClass() && ((BigID) obj).id == id;
	}

	@Override
	public int hashCode() {
		// Mixing in the class keeps equal longs of different ID types apart.
		return getClass().hashCode() * 31 + Long.hashCode(id);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "#" + id;
	}
}
