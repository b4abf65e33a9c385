package net.bratalio.sns;

/**
 * A page of a login dialog failed to load.
 */
public class SNSDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public final int errorCode;
	public final String failingUrl;

	public SNSDialogError(String description, int errorCode, String failingUrl) {
		super(description);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}
}
