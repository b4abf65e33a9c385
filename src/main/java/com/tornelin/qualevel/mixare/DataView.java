/*
 * Runs one frame of the AR view per draw call. Each frame copies the rotation matrix and location
 * from MixContext and advances a download state machine on MixState.mNextLStatus. That machine
 * requests the launcher data, drains finished downloads into DataHandler and marks DONE once the
 * manager is idle. The frame then draws the arrow toward the target marker and every nearby active
 * marker. Input arrives through clickEvent and keyEvent into a synchronized queue, and each draw
 * handles at most the oldest queued event. init must run before draw, because draw reads the
 * camera that init creates.
 */
package com.tornelin.qualevel.mixare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.text.TextPaint;

import com.tornelin.qualevel.mixare.data.DataHandler;
import com.tornelin.qualevel.mixare.data.DataSource;
import com.tornelin.qualevel.mixare.download.DownloadManager;
import com.tornelin.qualevel.mixare.download.DownloadRequest;
import com.tornelin.qualevel.mixare.download.DownloadResult;
import com.tornelin.qualevel.mixare.event.ClickEvent;
import com.tornelin.qualevel.mixare.event.KeyEvent;
import com.tornelin.qualevel.mixare.event.UIEvent;
import com.tornelin.qualevel.mixare.gui.PaintScreen;
import com.tornelin.qualevel.mixare.gui.RadarPoints;
import com.tornelin.qualevel.mixare.listener.OnMarkerClickListener;
import com.tornelin.qualevel.mixare.marker.Marker;
import com.tornelin.qualevel.mixare.render.Camera;
import com.tornelin.qualevel.mixare.render.MixVector;
import com.tornelin.qualevel.mixare.util.MixState;

import java.util.ArrayList;

import net.bratalio.util.util.CommonUtil;

public class DataView {

	/** Context */
	private MixContext mixContext;

	public String title = null;

	/** State, that holds some information */
	private MixState state;

	/** Radar Points */
	private RadarPoints radarPoints;

	/** if it has been inited */
	private boolean isInit;

	/** how many times have we already tried to download Data */
	private int retry;

	/** width and height of the view */
	private int screenWidth, screenHeight;

	/** pending UI events */
	private ArrayList<UIEvent> uiEvents;

	private float radius;

	/** whether the launcher data has been requested */
	private boolean isLauncherStarted;

	/** the location last read from the context */
	private Location curLocation;

	/**
	 * Created in init from the screen size; draw reads its transform on every frame, so draw fails
	 * if called before init.
	 */
	public Camera camera;

	/**
	 * While true, draw starts no new data request and keeps each marker's last computed screen
	 * position; the camera key and DPAD center both toggle it.
	 */
	private boolean isFrozen;
	/**
	 * Loaded in the constructor with bounds centered on the origin; init uses back's height to
	 * place radarY at the bottom of the screen.
	 */
	private BitmapDrawable fore, back;

	// ARROW FLOAT
	private float arrowX, arrowY, radarX, radarY;

	// Elenco di tutti i Marker
	private DataHandler dataHandler;

	private android.graphics.Camera cam = new android.graphics.Camera();

	/**
	 * May be null; handleClickEvent acts on a hit only when this is set.
	 */
	private OnMarkerClickListener iconClickListener;

	private boolean isArrive = false;
	/** Lista degli Arrow. */
	private BitmapDrawable arrow[] = new BitmapDrawable[12];

	/**
	 * White, bold, centered text used for the title and distance labels under the arrow; its size
	 * comes from the fragment's mTextSize.
	 */
	private TextPaint paint;

	/** Offsets added to the marker positions on screen. */
	private float addX = 0;

	/**
	 * Changed by 10 for each DPAD up or down press and passed with addX to calcPaint, shifting
	 * every marker on screen.
	 */
	private float addY = 0;

	public DataView(final MixContext mixContext) {
		screenWidth = 0;
		screenHeight = 0;
		isInit = false;
		uiEvents = new ArrayList<UIEvent>();
		retry = 0;

		title = null;

		// Caricamento immagini radar
		this.mixContext = mixContext;
		final Resources resources = mixContext.getResources();
		// From Lollipop on, getDrawable takes the context theme; older versions use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			back = (BitmapDrawable) resources.getDrawable(
					R.drawable.img_mixare_radar, mixContext.getTheme());
			fore = (BitmapDrawable) resources.getDrawable(
					R.drawable.img_mixare_range, mixContext.getTheme());
		} else {
			back = (BitmapDrawable) resources
					.getDrawable(R.drawable.img_mixare_radar);
			fore = (BitmapDrawable) resources
					.getDrawable(R.drawable.img_mixare_range);
		}
		// Centering the bounds on (0,0) means drawing after canvas.translate(x, y) centers the
		// image on (x, y).
		back.setBounds(-back.getIntrinsicWidth() / 2,
				-back.getIntrinsicHeight() / 2, back.getIntrinsicWidth() / 2,
				back.getIntrinsicHeight() / 2);
		fore.setBounds(-fore.getIntrinsicWidth() / 2,
				-fore.getIntrinsicHeight() / 2, fore.getIntrinsicWidth() / 2,
				fore.getIntrinsicHeight() / 2);

		// Caricamento immagini Arrow
		for (int i = 0; i < 12; i++) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Relies on arrow_00 through arrow_00 + 11 being consecutive resource ids, one
				// image per 30-degree step.
				arrow[i] = (BitmapDrawable) resources.getDrawable(
						R.drawable.arrow_00 + i, mixContext.getTheme());
			} else {
				arrow[i] = (BitmapDrawable) resources.getDrawable(
						R.drawable.arrow_00 + i);
			}
			arrow[i].setBounds(-arrow[i].getIntrinsicWidth() / 2,
					-arrow[i].getIntrinsicHeight() / 2,
					arrow[i].getIntrinsicWidth() / 2,
					arrow[i].getIntrinsicHeight() / 2);
		}

		radarPoints = null;

		state = new MixState();
		isFrozen = false;
		isLauncherStarted = false;

		dataHandler = new DataHandler();
		iconClickListener = null;

		paint = new TextPaint();
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(mixContext.getMixView().mTextSize);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);

	}

	/**
	 * Shows a toast naming the marker, then sets the fragment's target to an empty string.
	 */
	private void createArriveToast(Marker arriveMarker) {
		CommonUtil.showToast(mixContext, arriveMarker.getTitle()+" 인근에 도착했습니다.");
		mixContext.getMixView()
				.setTarget("");

	}

	/**
	 * Looks up the marker the fragment currently targets and returns early when there is none.
	 * While the marker is farther than its range, an arrow image and two labels are drawn;
	 * otherwise the arrival toast path is taken.
	 */
	private void drawArrow(final Canvas canvas, final float x, final float y) {
		final Marker target = dataHandler.getMarker(mixContext.getMixView()
				.getTarget());
		if(target == null){
			return;
		}
		if (target.getDistance() > target.getRange()) {
			final MixVector targetVector = new MixVector(target.mLocationVector);

			int iNorthAngleFuzzy;

			// Starting at 180 shifts the atan2 result from -180..180 degrees into 0..360.
			int iNorthAngle = 180;
			// atan2(y,x) => -x, -y are correct
			iNorthAngle = (int) ((Math.atan2(-targetVector.z, -targetVector.x) / Math.PI) * 180.0 + iNorthAngle);
			// Example: vector x = -1, z = 0 gives atan2(0, 1) = 0, so the angle is 180. With a
			// bearing of 90 it becomes 180 - 90 + 90 = 180, then (180 + 15) / 30 = 6 selects arrow
			// 6.
			iNorthAngle = iNorthAngle - ((int) state.getCurBearing())
					+ 90;
			// pick one of the 12 arrow images, 30 degrees each
			iNorthAngleFuzzy = Math.abs((iNorthAngle + 15) / 30) % 12;
			// Java integer division truncates toward zero, so a negative angle (at least -270 here)
			// is taken as the same direction plus 360.
			if (iNorthAngle < 0) {
				// Example: an angle of -100 would give |(-85) / 30| = 2 above, but here (-100 +
				// 360 + 15) / 30 = 9, so arrow 9 is used.
				iNorthAngleFuzzy = ((iNorthAngle + 360 + 15) / 30) % 12;
			}

			// save, translate and restore draw the arrow centered on (x, y); the labels drawn
			// after restore use absolute coordinates.
			canvas.save();
			canvas.translate(x, y);
			// Both forms above give 0 to 11; image 0 is the fallback for any other index.
			arrow[(iNorthAngleFuzzy <= 11) ? iNorthAngleFuzzy : 0].draw(canvas);
			canvas.restore();
			// The title sits 2.6 text heights below the arrow center and the distance 1.3 text
			// heights below, so the distance appears above the title.
			canvas.drawText(target.getTitle(), x, y + 2.6f*mixContext.getMixView().mTextSize, paint);
			canvas.drawText(target.getDistanceInMeter(), x, y
					+ 1.3f*mixContext.getMixView().mTextSize, paint);
		} else {
			if (!this.isArrive) {
				this.createArriveToast(target);
				this.isArrive = false;
			}
		}
	}

	/**
	 * Only the camera key and DPAD keys have an effect; every other key code is ignored. Arrow
	 * keys move all markers 10 pixels per press from the next calcPaint on.
	 */
	private void handleKeyEvent(final KeyEvent event) {

		switch (event.getKeyCode()) {
		case android.view.KeyEvent.KEYCODE_CAMERA:
			this.isFrozen = !this.isFrozen;
			break;
		case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
			addX = addX + 10;
			break;
		case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
			addX = addX - 10;
			break;
		case android.view.KeyEvent.KEYCODE_DPAD_UP:
			addY = addY - 10;
			break;
		case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
			addY = addY + 10;
			break;
		case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
			this.isFrozen = !this.isFrozen;
			break;
		}
	}

	/**
	 * Clears events.
	 */
	public void clearEvents() {
		// Locks the same list that clickEvent, keyEvent and draw lock, so clearing cannot
		// interleave with adding or taking an event.
		synchronized (this.uiEvents) {
			this.uiEvents.clear();
		}
	}

	/**
	 * Add a ClickEvent to uiEvents.
	 * 
	 * @param x
	 * @param y
	 */
	public void clickEvent(final float x, final float y) {
		synchronized (this.uiEvents) {
			this.uiEvents.add(new ClickEvent(x, y));
		}
	}

	/**
	 * Creates Dialog list.
	 * 
	 * @param markerList
	 * @return
	 */
	public Dialog createChooseMarkerDialogList(
			final ArrayList<Marker> markerList) {
		// Each label is the title, two spaces and the distance. The options are built in list
		// order, so a chosen item index maps straight back to markerList.
		final int markerListSize = markerList.size();
		final String[] options = new String[markerListSize];
		for (int i = 0; i < markerListSize; i++) {
			final Marker marker = markerList.get(i);
			options[i] = marker.getTitle() + "  " + marker.getDistanceInMeter();
		}
		// Markerの選択ダイアログを表示

		final Dialog dialog = new AlertDialog.Builder(mixContext)
				.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int itemIndex) {
						// handleClickEvent builds this dialog only after checking that
						// iconClickListener is set.
						DataView.this.iconClickListener.onMarkerClick(markerList
								.get(itemIndex));
					}
				}).create();
		return dialog;
	}

	public void doStart() {
		// Resetting to NOT_STARTED makes the next unfrozen draw request the launcher data again.
		// curLocation is only read in draw, so it stays null until the first frame.
		this.state.mNextLStatus = MixState.NOT_STARTED;

		this.mixContext.setLastLocation(this.curLocation);
	}

	/**
	 * Draws on the canvas.
	 * 
	 * @param dw
	 */
	public void draw(final PaintScreen dw) {

		// Copies the shared rotation matrix under its lock; calcPitchBearing then derives the
		// bearing that drawArrow subtracts.
		this.mixContext.getRM(this.camera.transform);

		this.curLocation = this.mixContext.getCurrentLocation();

		this.state.calcPitchBearing(this.camera.transform);

		if ((this.state.mNextLStatus == MixState.NOT_STARTED) && !this.isFrozen) {
			// An empty launcher data string starts no request, and the check below then moves the
			// state straight to DONE.
			if (this.mixContext.getMixareData().length() > 0) {
				requestData(this.mixContext.getMixareData());
				this.isLauncherStarted = true;
			}

			if (this.state.mNextLStatus == MixState.NOT_STARTED) {
				this.state.mNextLStatus = MixState.DONE;
			}

			// Controllo se tutte le richieste agli url hanno finito => allora
			// DONE
			// Scarico altri dati se disponibili
		} else if (this.state.mNextLStatus == MixState.PROCESSING) {

			final DownloadManager dLoadMgr = this.mixContext
					.getDownloadManager();

			DownloadResult dRes;
			// Drains every result that is ready in this frame, not just one.
			while ((dRes = dLoadMgr.getNextResult()) != null) {
				if (dRes.isError()) {
					// At most three resubmissions happen per download cycle, because retry resets
					// only when the manager reports done; later errors are dropped.
					if (this.retry < 3) {
						this.retry++;
						this.mixContext.getDownloadManager().submitJob(
								dRes.getErrorRequest());
					}
				}
				if (!dRes.isError()) {
					this.dataHandler.addMarkers(dRes.getMarkers());
					// Gives the handler the current location after each batch of new markers is
					// added.
					this.dataHandler.onLocationChanged(this.curLocation);

				}
			}

			// Clearing retry gives the next download cycle its own three retries.
			if (dLoadMgr.isDone()) {
				this.retry = 0;
				this.state.mNextLStatus = MixState.DONE;

			}
		}

		// Activation and distances are refreshed every frame, before the distance checks in the
		// marker loop read them.
		this.dataHandler.updateActivationStatus(this.mixContext);
		this.dataHandler.updateDistances(this.curLocation);

		// DRAWS the ARROW
		dw.setColor(Color.rgb(255, 255, 255));
		// Drawn before the markers, so markers paint over the arrow where they overlap.
		drawArrow(dw.getCanvas(), this.arrowX, this.arrowY);

		// Gestione UIEvent
		int evtType = -1;
		UIEvent evt = null;
		// Only the oldest event is taken under the lock. Handling runs outside it, so clickEvent
		// and keyEvent callers are not held while a dialog or listener runs.
		synchronized (this.uiEvents) {
			if (this.uiEvents.size() > 0) {
				evt = this.uiEvents.get(0);
				evtType = this.uiEvents.get(0).getType();
				this.uiEvents.remove(0);
			}
		}
		if (evt != null) {
			// Type 0 is a click and type 1 a key; an event of any other type is removed and
			// dropped.
			switch (evtType) {
			case 0:
				this.handleClickEvent((ClickEvent) evt);
				break;
			case 1:
				this.handleKeyEvent((KeyEvent) evt);
				break;
			}
		}

		// Disego tutti i marker
		// DRAWS ALL Markers
		for (int i = this.dataHandler.getMarkerCount() - 1; i >= 0; i--) {
			// Walks from the last index down, so lower-index markers are drawn later and end up on
			// top.
			final Marker pm = this.dataHandler.getMarker(i);
			// Markers at distance 20 or less are never drawn, whatever their active state.
			if (pm.getDistance() <= 20) {
				continue;
			}

			if (!pm.isActive()
					|| (pm.getDistance() > mixContext.getMixView().visible_range)) {
				continue;
			}

			// When frozen, calcPaint is skipped and pm.draw reuses the previous screen position.
			if (!this.isFrozen) {
				pm.calcPaint(this.camera, this.addX, this.addY);
			}
			pm.draw(dw);
		}
		// set the mNextLStatus; a restart asked for while frozen stays pending until unfrozen
		if (this.state.mNextLStatus != MixState.NOT_STARTED) {
			// DONE also turns back into PROCESSING here, so every later frame polls the download
			// manager again. A click handled earlier in draw therefore sees DONE only in a frame
			// where the manager reported done.
			this.state.mNextLStatus = MixState.PROCESSING;
		}
	}

	public MixContext getContext() {
		return this.mixContext;
	}

	/**
	 * Gets the DataHandler.
	 * 
	 * @return
	 */
	public DataHandler getDataHandler() {
		return this.dataHandler;
	}

	public float getRadius() {
		return this.radius;
	}

	/**
	 * Handles a click on the markers.
	 * 
	 * @param evt
	 * @return
	 */
	public boolean handleClickEvent(final ClickEvent evt) {

		// Collects every marker whose icon contains the click point. It returns true when a choice
		// dialog is shown and the listener's result for a single hit. It returns false when the
		// state is not DONE, nothing was hit or no listener is set.
		final ArrayList<Marker> markerList = new ArrayList<Marker>();

		if (this.state.mNextLStatus == MixState.DONE) {
			Marker collapse = null;

			for (int i = 0; i < this.dataHandler.getMarkerCount(); i++) {
				final Marker pm = this.dataHandler.getMarker(i);
				if (pm.isIconClicked(evt.getX(), evt.getY())) {
					// The pick is replaced whenever the current pick's compareTo(pm) returns
					// exactly 1; an equal or lower result keeps the earlier marker.
					if ((collapse == null) || (collapse.compareTo(pm) == 1)) {
						collapse = pm;
					}
					markerList.add(pm);
				}
			}
			if ((collapse != null) && (this.iconClickListener != null)) {

				// With more than one hit the dialog lets the user choose, and the listener is
				// called only after a choice.
				if (markerList.size() > 1) {
					// List the markers to resolve the problem of collapsing
					// markers
					final Dialog dialog = createChooseMarkerDialogList(markerList);
					dialog.show();
					return true;
				} else if (markerList.size() == 1) {
					// Only one marker is clicked
					return this.iconClickListener.onMarkerClick(collapse);

				}
			}

		}
		return false;
	}

	/**
	 * Inits the DataView.
	 * 
	 * @param width
	 * @param height
	 */
	public void init(final int width, final int height) {
		// The arrow sits at the horizontal center and the radar at the left edge. Example: height
		// 1920 and an arrow 220 high put arrowY at 1920 - 220 / 2.2 = 1820.
		try {
			this.screenWidth = width;
			this.screenHeight = height;
			this.arrowX = width / 2;
			this.arrowY = this.screenHeight
					- (this.arrow[0].getIntrinsicHeight() / 2.2f);
			this.radarX = 0;
			this.radarY = this.screenHeight - this.back.getIntrinsicHeight();

			// create Camera Live Screen
			this.camera = new Camera(this.screenWidth, this.screenHeight, true);
			this.camera.setViewAngle(Camera.DEFAULT_VIEW_ANGLE);
		} catch (Exception ex) {
			// Any exception is only printed, and isFrozen and isInit are still set below.
			System.out.println("Exception Init");
		}
		this.isFrozen = false;
		this.isInit = true;
	}

	public boolean isDetailView() {
		return this.state.isDetailView();
	}

	public boolean isFrozen() {
		return this.isFrozen;
	}

	public boolean isInited() {
		return this.isInit;
	}

	public boolean isLauncherStarted() {
		return this.isLauncherStarted;
	}

	/**
	 * Adds a KeyEvent to uiEvents.
	 * 
	 * @param keyCode
	 */
	public void keyEvent(final int keyCode) {
		synchronized (this.uiEvents) {
			this.uiEvents.add(new KeyEvent(keyCode));
		}
	}

	/**
	 * Request data from the data sources
	 * 
	 * @param strUrl
	 */
	public void requestData(final String strUrl) {
		// Wraps the URL in a single LAUNCHER data source and replaces MixContext's source list
		// with it. After submitting the job it sets PROCESSING, so following frames poll for the
		// result.
		final DownloadRequest request = new DownloadRequest();
		// save the datasource for later usage, so we can access the url if the
		// data
		// didn't load
		request.setDataSource(new DataSource("LAUNCHER", strUrl, true));
		request.setParams("");
		this.mixContext.setAllDataSourcesforLauncher(request.getDataSource());
		this.mixContext.getDownloadManager().submitJob(request);
		this.state.mNextLStatus = MixState.PROCESSING;
	}

	public void setDetailView(final boolean b) {
		this.state.setDetailView(b);
	}

	public void setFrozen(final boolean freeze) {
		this.isFrozen = freeze;
	}

	public void setIconClickListener(
			final OnMarkerClickListener iconClickListener) {
		this.iconClickListener = iconClickListener;
	}

	public void setRadius(final float r) {
		this.radius = r;
	}

}
