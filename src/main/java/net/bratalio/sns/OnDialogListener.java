package net.bratalio.sns;

import android.os.Bundle;

/**
 * Result of a login dialog.
 */
public interface OnDialogListener {
	public void onComplete(Bundle values);

	public void onSNSError(SNSError e);

	public void onSNSDialogError(SNSDialogError e);

	public void onCancel();
}
