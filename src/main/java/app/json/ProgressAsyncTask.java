package app.json;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;

import init.AppInitializer;

import net.bratalio.util.listener.OnTaskCompletedListener;
import net.bratalio.util.util.CommonUtil;

/**
 * Base for the network tasks: optionally shows a progress dialog while running, then passes
 * successMessage or failureMessage to the listener. Subclasses set those fields inside
 * doInBackground.
 */
public class ProgressAsyncTask extends AsyncTask<String, Integer, Boolean> {

	public ProgressAsyncTask(Context context) {
		this.context = context;
		
		App_SeoulQualeVel app = (App_SeoulQualeVel)context.getApplicationContext();
		new AppInitializer(this.context); // app init
	}

	public Dialog createDialog() {
		return new Dialog(context, R.style.Dialog);
	}

	public Dialog createProgressDialog() {
		Dialog progressDialog = null;
		progressDialog = new Dialog(context, R.style.Dialog);
		progressDialog.setContentView(R.layout.layout_dialog_progress);

		return progressDialog;
	}

	/**
	 * Runs the task on the thread pool executor where available, otherwise with the default execute.</p>
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AsyncTask<String, Integer, Boolean> executeParallel(String... params) {
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor.
		// The thread pool lets this task run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else {
			return execute(params);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	public void onPostExecute(Boolean result) {
		// ProgressDialog 종료
		if (progressDialog != null) {
			// Cleared so the field refers only to a dialog this task is still showing.
			progressDialog.dismiss();
			progressDialog = null;
		}

		// 처리 결과를 콜백으로 전달한다.
		if (result) {
			// The listener is optional. With none set, a failure still shows the dialog or toast
			// below.
			if(listener != null) {
				listener.onTaskSucceeded(successMessage);
			}
		}
		else {
			if(listener != null) {
				listener.onTaskFailed(failureMessage);
			}
			// 처리 결과에 따른 추가처리 진행
			if (showDialogOnFailure == true) {
				// 에러 메시지를 보여준다.
				progressDialog = createDialog();
				TextView message = new TextView(context);
				message.setText(R.string.async_error_occured);
				progressDialog.setContentView(message);
				progressDialog.show();
			}
			else if (showToastOnFailure == true) {
				CommonUtil.showToast(context, R.string.async_error_occured);
			}
		}
	}
	

	/**
	 * Sets the listener.</p>
	 *
	 * @param listener the new listener
	 */
	public void setListener(OnTaskCompletedListener listener) {
		this.listener = listener;
	}


	/**
	 * Sets the show dialog on failure.</p>
	 *
	 * @param showDialogOnFailure the new show dialog on failure
	 */
	public void setShowDialogOnFailure(boolean showDialogOnFailure) {
		this.showDialogOnFailure = showDialogOnFailure;
	}


	/**
	 * Sets the show toast on failure.</p>
	 *
	 * @param showToastOnFailure the new show toast on failure
	 */
	public void setShowToastOnFailure(boolean showToastOnFailure) {
		this.showToastOnFailure = showToastOnFailure;
	}


	/**
	 * Sets the show progress.</p>
	 *
	 * @param showProgress the new show progress
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	public void onPreExecute() {
		super.onPreExecute();

		// Drops any dialog already held so two are never stacked.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// ProgressDialog의 표시 여부에 따라, Dialog를 생성한다.
		if (progressDialog == null && showProgress) {
			progressDialog = createProgressDialog();
			// The back key cannot close it, so it stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@SuppressWarnings("unused")
	@Override
	protected Boolean doInBackground(String... params) {
		// Each subclass must override doInBackground(String...). A subclass that doesn't will
		// throw AbstractMethodError here when run.
		throw new AbstractMethodError();
	}

	/** The progress dialog. */
	public Dialog progressDialog = null;

	/** The context. */
	public Context context = null;

	/** The listener. */
	public OnTaskCompletedListener listener = null;

	/** The show dialog on failure. */
	public boolean showDialogOnFailure = true;

	/** The show toast on failure. */
	public boolean showToastOnFailure = true;

	/** The show progress. */
	public boolean showProgress = true;

	/** The success message. */
	public String successMessage = null;

	/** The failure message. */
	public String failureMessage = null;

}
