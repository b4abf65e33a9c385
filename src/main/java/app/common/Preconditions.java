package app.common;

/**
 * Argument checks that throw at once, so a null is caught where it is passed rather than where it is used.
 */
public final class Preconditions {
	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException("null reference");
		}
		return reference;
	}

	public static <T> T checkNotNull(T reference, Object message) {
		if (reference == null) {
			throw new NullPointerException(String.valueOf(message));
		}
		return reference;
	}
}
