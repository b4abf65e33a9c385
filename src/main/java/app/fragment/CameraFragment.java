/*
 * Runs the quest camera screen: onViewCreated logs the visit, finds the views and registers the
 * surface callback and the capture listener. The camera field is the shared state: the surface
 * callback opens it when the preview surface appears and frees it when the surface goes, release()
 * frees it when the screen is dropped, and the capture listener acts only while it is held. A
 * capture hands the JPEG to pictureCallback, which writes it, saves a Quest stamp in one database
 * transaction, then swaps this screen for the success screen.
 */
package app.fragment;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;
import com.tornelin.qualevel.activity.Activity_Main;

import app.logging.AppLogger;
import app.logging.AppLoggingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import v4.ZooItem;

/**
 * Zoo-quest camera: the camera picture with the quest's mark image over it. A capture stores the
 * picture, stamps the quest as done and opens the quest's success screen.
 */
public class CameraFragment extends BaseFragment {
	private SurfaceView previewView;
	private ImageView markView;
	private Button captureButton;
	private Camera camera;
	private ZooItem questItem;

	static public CameraFragment newInstance(Bundle args) {
		CameraFragment fragment = new CameraFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * Without a Lable argument the quest's own name is the title.
	 */
	@Override
	public String getDefaultTitle() {
		// codeName, like label, app and packageName, is inherited from BaseFragment; when getPlace
		// finds nothing for it, the quest button text becomes the title.
		ZooItem item = ((App_SeoulQualeVel) getActivity().getApplication()).getPlace(codeName);
		return (item != null) ? item.getName() : getString(R.string.str_btn_quest);
	}

	@Override
	public void release() {
		// Frees the camera when the screen is dropped; a second call does nothing because
		// releaseCamera clears the field.
		releaseCamera();
	}

	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		// Logging failures are only printed, so the screen still builds its views.
		try {
			AppLogger.log(getActivity(), "http://app.example/zoo/quest");
		} catch (AppLoggingException e) {
			System.out.print("AppLoggingException");
		} catch (UnsupportedEncodingException e) {
			System.out.print("UnsupportedEncodingException");
		}
		initViews(contentView);
		sendScreenView("zoo/quest/camera", label + " 퀘스트");
	}

	private void initViews(View contentView) {
		questItem = app.getPlace(codeName);
		previewView = (SurfaceView) contentView.findViewById(R.id.sv_camera);
		markView = (ImageView) contentView.findViewById(R.id.iv_camera_mark);
		captureButton = (Button) contentView.findViewById(R.id.btn_camera_capture);

		// The mark is the quest's third image, which the main screen stored under the guide folder
		// with ':', '/' and '.' taken out of its address.
		if (questItem != null && questItem.getImageUrls() != null && questItem.getImageUrls().length > 2) {
			String fileName = questItem.getImageUrls()[2].replace(":", "").replace("/", "").replace(".", "");
			File markFile = new File("data/data/" + packageName + "/guide/" + fileName);
			// A missing file leaves the mark view as the layout set it.
			if (markFile.exists()) {
				markView.setImageBitmap(BitmapFactory.decodeFile(markFile.getPath()));
			}
		}

		// The camera is not opened here; surfaceCallback opens it once the surface exists, since
		// the preview needs a ready surface.
		previewView.getHolder().addCallback(surfaceCallback);
		captureButton.setOnClickListener(captureClickListener);
	}

	/**
	 * The camera is held only while the preview surface exists.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Camera.open() returns null on a device without a back-facing camera; camera then
			// stays null and the capture button does nothing.
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			try {
				// The display must be set before startPreview; if it throws, the camera stays open
				// without a preview until the surface is destroyed.
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				System.out.print("IOException");
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			releaseCamera();
		}
	};

	private void releaseCamera() {
		if (camera != null) {
			// The preview is stopped before release, and the field is cleared so the capture
			// listener and later releases see no camera.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private View.OnClickListener captureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (camera != null) {
				// With null shutter and raw callbacks, only the compressed JPEG reaches
				// pictureCallback.
				camera.takePicture(null, null, pictureCallback);
			}
		}
	};

	/**
	 * The picture is kept as quest_<code>.jpg in the app's files, a new one replacing the last.
	 * The quest then counts as done, and its success screen opens.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			FileOutputStream out = null;
			try {
				// getFilesDir is the app's private files folder, and FileOutputStream truncates
				// any earlier picture of this quest.
				out = new FileOutputStream(new File(getActivity().getFilesDir(), "quest_" + codeName + ".jpg"));
				out.write(data);
			} catch (IOException e) {
				System.out.print("IOException");
			} finally {
				// out stays null when opening the file failed, so there is nothing to close; a
				// failed write is only printed, and the stamp and screen change below still
				// happen.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						System.out.print("IOException");
					}
				}
			}

			((Activity_Main) getActivity()).getSpotDatabase().openWritableTransaction();
			((Activity_Main) getActivity()).getSpotDatabase().saveStamp("Quest", label, codeName, Double.toString(System.currentTimeMillis()));
			((Activity_Main) getActivity()).getSpotDatabase().commitAndClose();

			// The stamp saved above stores its time as Double.toString of the milliseconds, so
			// 1500000000000 is written as 1.5E12.
			Bundle arguments = new Bundle();
			arguments.putString("CodeName", codeName);
			arguments.putString("Lable", label);
			// the success screen takes the camera's place, so back leads where the camera was opened from
			((Activity_Main) getActivity()).handleBackPress();
			((Activity_Main) getActivity()).openZoneTab(arguments);
		}
	};

	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_camera;
	}

	@Override
	public int getHistoryLayoutId() {
		return R.layout.layout_history;
	}

	@Override
	public int getTitleBarLayoutId() {
		return R.layout.layout_titlebar;
	}
}
