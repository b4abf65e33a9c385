package net.bratalio.sns;

/**
 * An error reported by a network's server (an error object in its answer). Unchecked, so request
 * code can throw it without declaring it.
 */
public class SNSError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SNSError(String message) {
		super(message);
	}
}
