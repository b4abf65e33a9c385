/*
 * Subclasses supply doInBackground. This base shows a non-cancelable progress dialog before the
 * work starts and dismisses it when the result is delivered. Tasks started through executeAsync
 * run on the shared thread pool instead of the default serial executor.
 */
package net.bratalio.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

/**
 * Base of the network tasks: holds the message and its attachment (a path, a bitmap or a file) and
 * shows a progress dialog while the task runs.
 */
public abstract class AsyncSns extends AsyncTask<String, Void, Boolean> {
	protected Context mContext;
	protected String mMessage;
	protected String mImagePath;
	protected Bitmap mImageBitmap;
	protected File mImageFile;
	protected File mFile;

	private Dialog mProgressDialog;

	public AsyncSns(Context context, String message, String imagePath, Bitmap bitmap, File file) {
		mContext = context;
		mMessage = message;
		mImagePath = imagePath;
		mImageBitmap = bitmap;
		mImageFile = file;
	}

	// 여러 작업이 동시에 실행되도록 스레드 풀에서 실행
	public void executeAsync(String... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A dialog needs a live activity window, so a non-activity or finishing context skips it
		// and mProgressDialog stays null.
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			mProgressDialog = new Dialog(mContext, R.style.Dialog_Progress);
			mProgressDialog.setContentView(R.layout.layout_dialog_progress);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Checks for null and for showing, so a task started without a dialog, or whose dialog was
		// already closed, passes through.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
